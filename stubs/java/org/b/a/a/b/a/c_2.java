// Stand-in for commons-math's StatisticalSummary under its obfuscated name.
package org.b.a.a.b.a;

public interface c_2 {
    /** The mean. */
    double a();

    /** The standard deviation. */
    double b();

    /** The maximum. */
    double c();

    /** The minimum. */
    double d();

    /** The number of values. */
    long e();
}
