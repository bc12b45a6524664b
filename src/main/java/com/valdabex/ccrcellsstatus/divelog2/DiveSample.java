/*
 * Holds one profile record decoded by DiveLogParser; timeSeconds comes from the record's position
 * in its dive rather than from the data, and fields the version or mode did not read stay null or
 * 0.
 */
package com.valdabex.ccrcellsstatus.divelog2;

import java.io.Serializable;

public final class DiveSample implements Serializable {

    public Double depthMeters;
    public Double batteryVoltage;
    public Integer stopDepth;
    public Integer timeToSurface;
    public Double ppo2;
    public Integer ndl;
    public Integer stopTime;
    Boolean flagA;
    Boolean flagB;
    Integer flagC;
    Integer flagD;
    public Integer circuitMode;
    public Integer hePercent;
    public Integer temperature;
    public Integer cell1Mv;
    public Integer cell3Mv;
    public Integer cell2Mv;
    public Integer o2Percent;
    public Integer timeSeconds;

    int extraA;
    int extraB;
    int extraC;
    int extraD;
    int extraE;
    int extraF;
}
