// Stand-in for commons-math's SummaryStatistics under its obfuscated name, handed on to commons-math3.
package org.b.a.a.b.a;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

public class e extends SummaryStatistics implements c_2 {

    /** Adds a value to the statistics. */
    public void a(double value) {
        addValue(value);
    }

    public double a() {
        return getMean();
    }

    public double b() {
        return getStandardDeviation();
    }

    public double c() {
        return getMax();
    }

    public double d() {
        return getMin();
    }

    public long e() {
        return getN();
    }
}
