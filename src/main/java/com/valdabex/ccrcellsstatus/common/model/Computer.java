/*
 * Carries the status of one dive computer in public mutable fields and lets it cross Android
 * component boundaries as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order, because a Parcel is read back sequentially. The booleans travel
 * as the strings "true" or "false". CREATOR is a ComputerCreator instance.
 */
package com.valdabex.ccrcellsstatus.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents and manages data about a Dive computer
 *
 */
public class Computer implements Parcelable{

    /**
     * Computer status
     */
    public int mIndex = 0;
    /**
     * Flags default to false, text fields to "-" and numbers to 0, until the caller sets them or
     * they are read from a Parcel.
     */
    public boolean mEnabled = false;
    public boolean mActive = false;
    public String mComputerName = "-";
    public String mSerialNumber = "-";
    public String mSerialLogNumber = "-";
    public boolean mConnected = false;
    public String mDescription = "-";
    public int mPriority = 0;
    public boolean mOnline = false;

    //--------------------------------------------------------------------
    // Interfaces
    //--------------------------------------------------------------------
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIndex);
        dest.writeString(Boolean.toString(mEnabled));
        dest.writeString(Boolean.toString(mActive));
        dest.writeString(mComputerName);
        dest.writeString(mSerialNumber);
        dest.writeString(mSerialLogNumber);
        dest.writeString(Boolean.toString(mConnected));
        dest.writeString(mDescription);
        dest.writeInt(mPriority);
        dest.writeString(Boolean.toString(mOnline));
    }

    public Computer() {}
    public Computer(Parcel in){
        this.mIndex = in.readInt();
        // parseBoolean yields true only for "true", ignoring case, so any other string, or null,
        // reads back as false.
        this.mEnabled = Boolean.parseBoolean(in.readString());
        this.mActive = Boolean.parseBoolean(in.readString());
        this.mComputerName = in.readString();
        this.mSerialNumber = in.readString();
        this.mSerialLogNumber = in.readString();
        this.mConnected = Boolean.parseBoolean(in.readString());
        this.mDescription = in.readString();
        this.mPriority = in.readInt();
        this.mOnline = Boolean.parseBoolean(in.readString());
    }

    public static final Parcelable.Creator<Computer> CREATOR = new ComputerCreator();
}
