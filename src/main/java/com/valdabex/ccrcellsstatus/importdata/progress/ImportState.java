package com.valdabex.ccrcellsstatus.importdata.progress;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The class holds the state of the import data process
 */
public final class ImportState implements Parcelable {

    /**
     * Creates instances from a parcel
     */
    public static final Creator<ImportState> CREATOR = new Creator() {
        // Builds through the parcel constructor, so the field order there must match
        // writeToParcel.
        public ImportState createFromParcel(Parcel in) {
            return new ImportState(in);
        }

        public ImportState[] newArray(int size) {
            return new ImportState[size];
        }
    };

    /**
     * Shearwater connected
     */
    public boolean connected;

    /**
     * Package-private; set by ImportProgressNotifier.showCompression and read by the receiver to
     * style the compression label.
     */
    boolean compressionEnabled;

    /**
     * Highlights the DiveCAN label when set
     */
    public boolean diveCanDetected;

    /**
     * Serial Number of the shearwater
     */
    public String serial;

    /**
     * User message
     */
    public String message;

    /**
     * Hardware software version
     */
    public String version;

    /**
     * Current progression of import data process
     */
    public int progress;

    boolean indeterminate;

    /**
     * Constructor
     */
    public ImportState() {
        this.connected = false;
        this.compressionEnabled = false;
        this.diveCanDetected = false;

        // message starts as "-" rather than null; serial and version start null, which the
        // receiver treats as empty.
        this.message = "-";
        this.progress = 0;
        this.indeterminate = false;
    }

    /**
     * Recreate a new object from a parcel
     *
     * @param in The parcel
     */

    public ImportState(Parcel in) {
        // Must read in exactly the order writeToParcel writes: connected, diveCanDetected, serial,
        // version, compressionEnabled, message, progress, indeterminate. Reordering either side shifts
        // every later value.
        this.connected = Boolean.parseBoolean(in.readString());
        this.diveCanDetected = Boolean.parseBoolean(in.readString());
        this.serial = in.readString();
        this.version = in.readString();
        this.compressionEnabled = Boolean.parseBoolean(in.readString());
        this.message = in.readString();
        this.progress = in.readInt();
        this.indeterminate = Boolean.parseBoolean(in.readString());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Booleans travel as strings; parseBoolean gives false for anything but "true",
        // case-insensitively.
        parcel.writeString(Boolean.toString(connected));
        parcel.writeString(Boolean.toString(diveCanDetected));
        parcel.writeString(serial);
        parcel.writeString(version);
        parcel.writeString(Boolean.toString(compressionEnabled));
        parcel.writeString(message);
        parcel.writeInt(progress);
        parcel.writeString(Boolean.toString(indeterminate));
    }

}
