// Stand-in for the chart library's line data: x labels and line data sets.
package com.github.mikephil.charting.d;

import java.util.List;

public class o extends ChartData {
    public o() {
        super();
    }

    public o(List<String> xLabels) {
        super(xLabels);
    }

    /** Adds a line data set. */
    public final void a(p set) {
        addSet(set);
    }
}
