// Stand-in for the chart library's data set base: entries, a label, a colour and the axis they follow.
package com.github.mikephil.charting.d;

import android.graphics.Canvas;

import com.github.mikephil.charting.c.g;
import com.github.mikephil.charting.charts.BaseChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet {
    private final List<n> entries;
    private int color = 0xff000000;
    private int valueTextColor = 0xff000000;
    private boolean drawValues = true;
    private g.a_2 axis = g.a_2.a;

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected DataSet(List entries, String label) {
        this.entries = new ArrayList<n>(entries);
    }

    public final List<n> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    /** Sets the colour. */
    public final void c(int color) {
        this.color = color;
    }

    public final int getColor() {
        return color;
    }

    /** Whether the values are written beside the entries. */
    public final void a(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public final boolean isDrawValues() {
        return drawValues;
    }

    /** Sets the colour of the written values. */
    public final void a(int color) {
        valueTextColor = color;
    }

    public final int getValueTextColor() {
        return valueTextColor;
    }

    /** Sets the axis the set follows. */
    public final void e(g.a_2 axis) {
        this.axis = axis;
    }

    public final g.a_2 getAxis() {
        return axis;
    }

    /** Draws the set on the chart's canvas. */
    public abstract void draw(Canvas canvas, BaseChart<?> chart);
}
