// Stand-in for AChartEngine's XYSeries: a titled list of (x, y) points.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class d {
    public final List<double[]> points = new ArrayList<>();

    /** The title is not drawn: the plain chart has no legend. */
    public d(String title) {
    }

    /** Adds the point (x, y). */
    public void a(double x, double y) {
        points.add(new double[] {x, y});
    }
}
