// Stand-in for the chart library's utils: converts density-independent pixels to pixels.
package com.github.mikephil.charting.j;

import android.content.res.Resources;

public final class f {
    private f() {
    }

    /** Pixels for the given dp on this screen. */
    public static float a(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
