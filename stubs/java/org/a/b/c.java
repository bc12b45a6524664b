// Stand-in for AChartEngine's XYMultipleSeriesDataset: the series of a chart.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class c {
    public final List<d> series = new ArrayList<>();

    /** Adds a series. */
    public void a(d s) {
        series.add(s);
    }

    /** The number of series. */
    public int a() {
        return series.size();
    }
}
