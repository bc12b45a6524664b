// Stand-in for the chart library's x axis: its position and label spacing, which the plain chart keeps only.
package com.github.mikephil.charting.c;

public class f {
    /** Where the x axis labels stand. */
    public enum a_2 {
        a, b
    }

    public a_2 B;
    /** Labels skipped between two shown. */
    public int w;

    /** A styling switch that the plain chart keeps no state for. */
    public final void a() {
    }
}
