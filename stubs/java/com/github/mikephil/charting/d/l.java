// Stand-in for the chart library's combined data: x labels with the candle and line sets drawn over them.
package com.github.mikephil.charting.d;

import java.util.List;

public class l extends ChartData {
    public l(List<String> xLabels) {
        super(xLabels);
    }

    /** Adds the candle data's sets. */
    public final void a(h data) {
        addAll(data);
    }

    /** Adds the line data's sets. */
    public final void a(o data) {
        addAll(data);
    }

    private void addAll(ChartData data) {
        for (DataSet set : data.getDataSets()) {
            addSet(set);
        }
    }
}
