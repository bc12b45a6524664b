// Stand-in for the chart library's x axis: its position and label spacing, which the plain chart keeps only.
package com.github.mikephil.charting.c;

public class f {
    /** Where the x axis labels stand. */
    public enum a_2 {
        a, b, c
    }

    public a_2 B = a_2.a;
    /** Labels skipped between two shown. */
    public int w;

    /** A styling switch that the plain chart keeps no state for. */
    public final void a() {
    }
}
