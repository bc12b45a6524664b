package com.valdabex.ccrcellsstatus.divelog2;

import java.io.Serializable;
import java.util.List;

/**
 * Variable value can be null if not found or decoded
 */

public final class DiveLog implements Serializable {
    /**
     * Fields may stay null when their record or version section is absent.
     */
    public DiveHeader header;
    public DiveDetails details;
    public List<DiveSample> samples;
    public int mode =0;
    /**
     * Bytes from the dive's header through its details record, plus the tail after the dive area.
     */
    public byte[] rawData;


}
