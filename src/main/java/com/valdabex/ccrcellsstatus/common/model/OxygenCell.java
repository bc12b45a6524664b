/*
 * Holds what one cell shows: a name, an icon resource id and a counter label, which starts as "0"
 * and hidden until a caller sets it.
 */
package com.valdabex.ccrcellsstatus.common.model;

public final class OxygenCell {
    public String name;
    public int iconResId;
    public String counterText;
    public boolean showCounter;

    /**
     * Both constructors start with counterText "0" and showCounter false.
     */
    public OxygenCell() {
        this.counterText = "0";
        this.showCounter = false;
    }

    public OxygenCell(String name, int iconResId) {
        this.counterText = "0";
        this.showCounter = false;

        this.name = name;
        this.iconResId = iconResId;

    }

}
