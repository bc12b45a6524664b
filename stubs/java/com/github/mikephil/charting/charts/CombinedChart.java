// Stand-in for the chart library's combined chart: the plain chart base over candle and line data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.d.l;

public class CombinedChart extends BaseChart<l> {
    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
