/*
 * Holds the values DiveLogParser decodes from one dive's 128-byte details block. Boxed fields stay
 * null when the log version did not carry them (cylinderCount, ambientPressure, batteryLevel and
 * the two alarm flag lists need version 4), and primitive fields keep 0 or false; the primitive
 * group read from ceilingDepth on needs version 5, and ceilingDepth through pressureMaximum are
 * filled only in the extended mode.
 */
package com.valdabex.ccrcellsstatus.divelog2;

import java.io.Serializable;
import java.util.List;

public final class DiveDetails  implements Serializable {
    // dive details
    public Integer durationSeconds;
    public Integer maxDepth;
    public Double batteryVoltage;
    public Integer cns;
    public Boolean cell1Enabled;
    public Boolean cell2Enabled;
    public Boolean cell3Enabled;
    /**
     * Read from a single byte divided by 100, as maxDepthMeters is, so both lie between 0 and
     * 2.55.
     */
    Double averageDepth;
    Double maxDepthMeters;
    Integer cylinderVolume;
    Integer workingPressure;
    Integer oxygenReserve;
    Integer gasUsed;
    Integer heartRate;
    Integer cylinderCount;
    Integer ambientPressure;
    Integer batteryLevel;
    Integer altitude;
    Integer deviceId;
    Integer firmwareVersion;
    Integer serialNumber;
    Integer pressureUnit;
    Integer startPressure;
    Integer endPressure;
    Integer gasMixId;
    Integer oxygenPercent;
    Integer heliumPercent;
    Integer tankCount;
    Integer salinity;
    Integer density;
    Integer maxTemperature;
    Integer minTemperature;
    Integer nitrogenPercent;
    Integer surfaceInterval;
    Integer maxOxygenLimit;
    Integer tissueLoadPercent;
    Integer noDecoLimit;
    int ceilingDepth;




    List<Boolean> alarmBitsPrimary;
    List<Boolean> alarmBitsSecondary;
    boolean flagsPrimary;
    boolean flagsSecondary;
    boolean flagsTertiary;
    int ascentLimit;
    int descentLimit;
    int warningCount;
    int pressureAverage;
    int pressureMinimum;
    int pressureMaximum;
    int diveNumber;
    int segmentCount;
    int timeAtDepth;
    int timeAtSurface;
    int speedLimitA;
    int speedLimitB;
    int speedLimitC;
    int modeBitsA;
    int modeBitsB;
    int modeTimer;
    Integer gasSwitchCount;
}
