/*
 * Holds one device's state (address, enabled and active flags, name, serial data, level and
 * warning) so it can be passed between Android components as a Parcel. writeToParcel writes the
 * fields in a fixed order, storing booleans as "true"/"false" strings. The Parcel constructor
 * reads them back in that same order, and CREATOR is the hook Android uses to rebuild instances.
 */
package com.valdabex.ccrcellsstatus.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Object Holding informations about a DiveCAN device
 */

public final class CellStatus implements Parcelable {
    public int address = 0;
    public boolean enabled = false;
    private boolean calibrated = false;
    private boolean active = false;
    public String name = "-";
    public String serialNumber;
    public String version;
    private String serial;
    private int level = 0;
    private boolean warning = false;

    /**
     * name and serial both start as "-" here. The two-argument constructor leaves serial null
     * instead.
     */
    public CellStatus() {
        serial = "-";
    }

    /**
     * Reads must follow writeToParcel field for field, so a new field has to be added to both in
     * the same position. Booleans come back through parseBoolean, so a null or any text other than
     * "true" becomes false.
     */
    public CellStatus(Parcel source) {
        //It must be the same order !
        address = source.readInt();
        enabled = Boolean.parseBoolean(source.readString());
        active = Boolean.parseBoolean(source.readString());
        name = source.readString();
        serialNumber = source.readString();
        version = source.readString();
        calibrated = Boolean.parseBoolean(source.readString());
        serial = source.readString();
        level = source.readInt();
        warning = Boolean.parseBoolean(source.readString());
    }

    /**
     * Marks the device active but not enabled, while calibrated, level and warning keep their
     * defaults.
     */
    public CellStatus(int address, String name) {
        this.address = address;
        this.name = name;
        this.enabled = false;
        this.active = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(address);
        dest.writeString(Boolean.toString(enabled));
        dest.writeString(Boolean.toString(active));
        dest.writeString(name);
        dest.writeString(serialNumber);
        dest.writeString(version);
        dest.writeString(Boolean.toString(calibrated));
        dest.writeString(serial);
        dest.writeInt(level);
        dest.writeString(Boolean.toString(warning));

    }

    /**
     * When unparceling, Android calls createFromParcel, which hands the Parcel to the reading
     * constructor.
     */
    public static final Parcelable.Creator<CellStatus> CREATOR = new Parcelable.Creator() {

        @Override
        public CellStatus createFromParcel(Parcel source) {
            return new CellStatus(source);
        }

        @Override
        public CellStatus[] newArray(int size) {
            return new CellStatus[size];
        }

    };

}
