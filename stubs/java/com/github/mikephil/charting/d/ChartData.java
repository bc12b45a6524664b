// Stand-in for the chart library's chart data base: the x labels and the data sets drawn over them.
package com.github.mikephil.charting.d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChartData {
    private final List<String> xLabels;
    private final List<DataSet> sets = new ArrayList<>();

    public ChartData() {
        this(new ArrayList<String>());
    }

    public ChartData(List<String> xLabels) {
        this.xLabels = xLabels;
    }

    protected final void addSet(DataSet set) {
        sets.add(set);
    }

    public final List<String> getXLabels() {
        return Collections.unmodifiableList(xLabels);
    }

    public final List<DataSet> getDataSets() {
        return Collections.unmodifiableList(sets);
    }
}
