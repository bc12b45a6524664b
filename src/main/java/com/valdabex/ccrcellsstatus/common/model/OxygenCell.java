package com.valdabex.ccrcellsstatus.common.model;

public final class OxygenCell {
    public String name;
    public int index;
    public String reading;
    public boolean valid;

    /**
     * Both constructors start with reading "0" and valid false.
     */
    public OxygenCell() {
        this.reading = "0";
        this.valid = false;
    }

    public OxygenCell(String name, int index) {
        this.reading = "0";
        this.valid = false;

        this.name = name;
        this.index = index;

    }

}
