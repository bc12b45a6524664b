package com.valdabex.ccrcellsstatus.divelog2;

/**
 * One dive of the manifest, as ManifestParser reads it: its number, times, depth and temperature,
 * and where its log lies in the device's memory.
 */
public final class DiveEntry {
    public int diveNumber;
    public int startTime;
    public int endTime;
    public int diveDuration;
    public int maxDepth;
    public int minTemperature;
    public int logStartAddress;
    public int logEndAddress;
    public int diveMode;
}
