// Stand-in for AChartEngine's XYSeries: a titled list of (x, y) points.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class d {
    public final String title;
    public final List<double[]> points = new ArrayList<>();

    public d(String title) {
        this.title = title;
    }

    /** Adds the point (x, y). */
    public void a(double x, double y) {
        points.add(new double[] {x, y});
    }
}
