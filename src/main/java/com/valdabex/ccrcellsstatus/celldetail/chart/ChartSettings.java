/*
 * Reads the graph display preference from the default shared preferences. isNormalized returns the
 * stored flag only while the application reports the normalized graph as available, and false
 * otherwise. Writers use the public preferences and context fields to edit the same key.
 */
package com.valdabex.ccrcellsstatus.celldetail.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valdabex.ccrcellsstatus.O2CellsStatusApplication;
import com.valdabex.ccrcellsstatus.R;

public final class ChartSettings {

    public final SharedPreferences preferences;
    public final Context context;

    public ChartSettings(Context context) {
        preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public final boolean isNormalized() {

        boolean normalized = false;

        // Example: a stored true while the graph is unavailable still yields false.
        if (O2CellsStatusApplication.isNormalizedGraphAvailable()) {

            normalized =
                    preferences
                            .getBoolean(
                                    context.getString(R.string.pref_key_graph_displaynormalized),
                                    false);
        }
        return normalized;
    }
}
