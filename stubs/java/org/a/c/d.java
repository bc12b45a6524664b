// Stand-in for AChartEngine's XYMultipleSeriesRenderer: how the whole chart is drawn.
package org.a.c;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class d {
    /** Margins: top, left, bottom, right. */
    public int[] A = {20, 30, 10, 20};
    /** Title of the X axis. */
    public String J = "";
    /** Size of the axis title's text. */
    public float L = 12;
    /** Pan and zoom switches on X and Y. */
    public boolean T, U, V, W;
    /** Colour of the margins. */
    public int X;
    /** Colours of the Y axes. */
    public int[] ae = new int[1];
    /** Size of the points. */
    public float aj = 3;
    /** Colour of the X labels. */
    public int am;
    /** Colours of the Y labels. */
    public int[] an = new int[1];
    /** Colour of the background, used when g is set. */
    public int f;
    /** Apply the background colour. */
    public boolean g;
    /** Colour of the labels. */
    public int i;
    /** Colour of the axes. */
    public int j;
    /** Colour of the chart's title. */
    public int n;
    /** Size of the labels' text. */
    public float o = 10;
    /** Show the legend. */
    public boolean p = true;
    /** Size of the legend's text. */
    public float q = 12;
    /** Show the grid. */
    public boolean s;
    /** The renderers of the series, in the dataset's order. */
    public final List<e> x = new ArrayList<>();
    /** The text labels of the X axis by value. */
    public final Map<Double, String> xLabels = new TreeMap<>();

    /** Adds a text label at x. */
    public void a(double x, String text) {
        xLabels.put(x, text);
    }

    /** The number of series renderers. */
    public int a() {
        return x.size();
    }
}
