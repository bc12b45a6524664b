// Stand-in for AChartEngine's PointStyle.
package org.a.a;

public enum d {
    CIRCLE
}
