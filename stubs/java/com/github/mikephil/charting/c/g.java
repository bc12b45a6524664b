// Stand-in for the chart library's y axis: its side and colours; the plain chart draws no other axis styling.
package com.github.mikephil.charting.c;

public class g {
    /** The side of the chart an axis, and the data sets that follow it, stand on. */
    public enum a_2 {
        a, b
    }

    /** The axis line colour. */
    public int c = 0xff808080;

    /** A grid switch; the plain chart draws no grid. */
    public final void a(boolean enabled) {
    }

    /** A spacing setting; the plain chart fits its values to the height. */
    public final void a(float value) {
    }

    /** The label colour; the plain chart draws no axis labels. */
    public final void a(int color) {
    }

    /** Styling switches that the plain chart keeps no state for. */
    public final void a() {
    }

    public final void c() {
    }

    public final void e() {
    }

    public final void n() {
    }

    public final void u() {
    }
}
