// Stand-in for the chart library's candle data: candle data sets.
package com.github.mikephil.charting.d;

public class h extends ChartData {
    /** Adds a candle data set. */
    public final void a(i set) {
        addSet(set);
    }
}
