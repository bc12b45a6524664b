// Stand-in for the chart library's value-selected listener: told the tapped entry, or that nothing is selected.
package com.github.mikephil.charting.h;

import com.github.mikephil.charting.d.n;

public interface d {
    /** An entry was selected. */
    void a(n entry);

    /** Nothing is selected any more. */
    void w();
}
