/*
 * Holds the values DiveLogParser decodes from the 128-byte block that opens a dive. In read order,
 * the fields up to surfaceMode are filled for every log version, while cnsValue and everything
 * read after it need version 5. headerSize through extraLimitC also need the extended mode. When a
 * field is not read, a boxed field stays null and a primitive one stays 0 or false.
 */
package com.valdabex.ccrcellsstatus.divelog2;

import java.io.Serializable;
import java.util.List;

public final class DiveHeader implements Serializable{

    // dive header
    public Integer diveNumber;
    Integer gasSwitches;
    public Integer unitSystem;
    public Integer firmwareVersion;
    int pressureUnit;



    /**
     * Read from a single byte divided by 100, as maxDepthMeters and ceilingMeters are, so each
     * lies between 0 and 2.55.
     */
    Double avgDepthMeters;
    Double maxDepthMeters;
    Double ceilingMeters;
    Integer sampleRate;
    Boolean repetitiveFlag;
    Integer startTime;
    Integer endTime;
    Integer duration;
    Integer surfaceTime;
    Boolean diveModeFlag;
    Integer oxygenLimit;
    Integer heliumLimit;
    Integer nitrogenLimit;
    Integer gasCount;
    Integer tankCount;
    Integer tankVolume;
    Integer startPressure;
    Integer startPressureB;
    Integer gasMixA;
    Integer gasMixB;
    Integer gasMixC;
    Integer pressureReserve;
    Integer minCeiling;
    Integer maxCeiling;
    Integer ascentRate;
    Integer descentRate;
    Integer flagsA;
    Integer flagsB;
    Integer flagsC;
    Integer flagsD;
    Integer flagsE;
    /**
     * Each holds 64 flags from unpackBits, starting with the lowest bit of the eighth packed byte;
     * both stay null before version 5.
     */
    List<Boolean> bitsA;
    List<Boolean> bitsB;
    int headerSize;
    boolean boolA;
    boolean boolB;
    boolean boolC;
    int temperatureUnit;
    int depthUnit;
    int extraLimitA;
    int extraLimitB;
    int extraLimitC;
    int statusA;
    int statusB;
    int statusC;
    int statusD;
    int extraByteA;
    int extraByteB;
    int extraByteC;
    int extraByteD;
    int extraByteE;
    int seriesCount;
    Integer pressureSamples;
    Integer tempSamples;
    Double waterDensity;
    Integer altitudeLevel;
    public Integer startTimeSeconds;
    Boolean gasAlarm;
    Boolean decoAlarm;
    Boolean ppO2Alarm;
    Double salinityValue;
    Double tissueValue;
    Integer heartRateMin;
    Integer heartRateMax;
    Integer sampleCount;
    Integer profileId;
    Integer surfaceMode;
    Integer cnsValue;
    Integer otuValue;
    Integer ascentTime;
    Integer descentTime;
    Boolean safetyStopTime;
    Double safetyStopDepth;
    Double decoTime;


}
