package com.valdabex.ccrcellsstatus.common.model;

import com.valdabex.ccrcellsstatus.divelog2.DiveLog;

import java.util.Date;
import java.util.Objects;

/**
 * POJO used to hold a dive information, and it's parsed logs.
 */
public final class Dive {

    /**
     * transient keeps the id out of Java serialization.
     */
    transient public long id; // Primary key in the database
    public int number;
    public Date date;

    public int diveTime;
    public int depth;
    public int temp;
    public int cns;

    public double slopeCell1;
    public double originCell1;
    public double slopeCell2;
    public double originCell2;
    public double slopeCell3;
    public double originCell3;

    public String pairPpo2Mv; //calibration pairs ppo2 /mV

    public boolean cell1Status;
    public boolean cell2Status;
    public boolean cell3Status;

    public double lastIntBatt;
    public double lastMinBatt;

    public int unitSystem;
    public String computer; // Name of the computer this dive comes from
    public int versionFw; // Version of the computer's firmware
    public int selectiveImport; // What parts of the dive were saved

    public DiveLog profile;

    @Override
    public boolean equals(Object otherDive) {
        boolean equal = false;
        // An id of 0 means the dive has not been stored yet, so identity falls back to computer
        // plus number. Null or a non-Dive argument is not equal.
        if (!(otherDive instanceof Dive)) {
            equal = false;
        } else if (this.id != 0 && ((Dive) otherDive).id != 0) {
            // If both the dive's IDs are set, compare them.
            equal = this.id == ((Dive) otherDive).id;
        } else {
            equal = (Objects.equals(this.computer, ((Dive) otherDive).computer)
                             && this.number == ((Dive) otherDive).number);
        }

        return equal;
    }

    /**
     * Check if the dive holds the dive logs of the computer.
     *
     * @return True if the dive holds its data.
     */
    public boolean hasData() {
        // All four parts are required. insertDive skips dives for which this is false.
        return profile != null && profile.header != null
                       && profile.details != null && profile.rawData != null;
    }

}
