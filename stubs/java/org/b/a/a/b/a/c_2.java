// Stand-in for commons-math's StatisticalSummary under its obfuscated name.
package org.b.a.a.b.a;

public interface c_2 {
}
