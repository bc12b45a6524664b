package com.valdabex.ccrcellsstatus.common.model;

import java.util.Date;

/**
 * Class that holds a cell, one row of the cells table.
 */
public final class DiveRecord {

    /**
     * All fields start at null, zero or false. Nothing here checks or links them.
     */
    public String serialNumber;
    public String name;

    public String computer;
    public double origin, slope;
    public int position;

    public int installDiveNumber;
    public Date installDate;

    public int offDiveNumber;
    public int state;
    public long id;
}
