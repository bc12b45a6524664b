package com.valdabex.ccrcellsstatus.common.model;

import java.util.Date;

/**
 * Class that holds the summary information of a dive.
 */
public final class DiveRecord {

    /**
     * All fields start at null, zero or false. Nothing here checks or links them.
     */
    public String fileName;
    public String computer;

    public String units;
    public double startPressure, endPressure;
    public int version;

    public int sampleCount;
    public Date startDate;

    public int maxDepth;
    public int averageTemp;
    public long diveId;
}
