// Stand-in for AChartEngine's XYSeriesRenderer: how one series is drawn.
package org.a.c;

import java.text.NumberFormat;

public class e {
    /** Colour of the line. */
    public int a;
    /** Show the series in the legend. */
    public boolean c = true;
    /** Format of the values drawn beside the points. */
    public NumberFormat e;
    /** Fill the points. */
    public boolean f;
    /** Shape of the points, none when null. */
    public org.a.a.d h;
    /** Width of the line. */
    public float j = 1;
    /** Draw the values beside the points. */
    public boolean k;
    /** Size of the values' text. */
    public float m = 10;
    /** Spacing of the values from their points. */
    public float o = 5;
}
