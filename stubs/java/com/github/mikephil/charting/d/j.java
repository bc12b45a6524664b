// Stand-in for the chart library's candle entry: shadow high and low, body open and close at an x index.
package com.github.mikephil.charting.d;

public class j extends n {
    public final float high;
    public final float low;
    public final float open;
    public final float close;

    public j(int xIndex, float high, float low, float open, float close) {
        super((high + low) / 2f, xIndex);
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
    }

    @Override
    public float getLow() {
        return low;
    }

    @Override
    public float getHigh() {
        return high;
    }
}
