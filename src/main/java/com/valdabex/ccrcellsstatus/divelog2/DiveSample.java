package com.valdabex.ccrcellsstatus.divelog2;

import java.io.Serializable;

/**
 * One non-empty sample record; timeSeconds is its index in the dive times 10, so the first is 0.
 */
public final class DiveSample implements Serializable {

    public Double depthMeters;
    public Double tempCelsius;
    public Integer alarmCode;
    public Integer gasIndex;
    public Double pressureBar;
    public Integer descentRateRaw;
    public Integer ascentRateRaw;
    Boolean flagA;
    Boolean flagB;
    Integer flagC;
    Integer flagD;
    public Integer gasSwitchRaw;
    public Integer ppO2Raw;
    public Integer pressureRaw;
    public Integer ceilingRaw;
    public Integer tissueRaw;
    public Integer ndlRaw;
    public Integer temperatureRaw;
    public Integer timeSeconds;

    int extraA;
    int extraB;
    int extraC;
    int extraD;
    int extraE;
    int extraF;
}
