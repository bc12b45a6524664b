// Stand-in for commons-math's SimpleRegression under its obfuscated name, handed on to commons-math3.
package org.b.a.a.b.b;

import org.apache.commons.math3.stat.regression.SimpleRegression;

public class a_2 extends SimpleRegression {

    public a_2(boolean includeIntercept) {
        super(includeIntercept);
    }

    /** Adds the observation (x, y). */
    public void a(double x, double y) {
        addData(x, y);
    }

    /** The intercept of the fitted line. */
    public double a() {
        return getIntercept();
    }

    /** The slope of the fitted line. */
    public double b() {
        return getSlope();
    }
}
