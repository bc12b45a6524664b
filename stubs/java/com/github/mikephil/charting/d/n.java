// Stand-in for the chart library's entry: a value at an x index.
package com.github.mikephil.charting.d;

public class n {
    /** The x index. */
    public int e;
    private final float value;

    public n(float value, int xIndex) {
        this.value = value;
        this.e = xIndex;
    }

    public float getVal() {
        return value;
    }

    /** Lowest value the entry spans; a candle spans more. */
    public float getLow() {
        return value;
    }

    /** Highest value the entry spans. */
    public float getHigh() {
        return value;
    }
}
