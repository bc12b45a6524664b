package com.valdabex.ccrcellsstatus;

import android.app.Application;

import com.valdabex.ccrcellsstatus.common.database.DatabaseHelper;
import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The application: starts crash reporting (no report destination), repairs the database and
 * gives the analytics tracker.
 */
@ReportsCrashes
public class O2CellsStatusApplication extends Application {

    private AnalyticsTracker analyticsTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
        DatabaseHelper.repairIntegrity(this);
    }

    public synchronized AnalyticsTracker getAnalyticsTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = new AnalyticsTracker(this);
        }
        return analyticsTracker;
    }

    // Display switches: no setting backs them, so every one is on.
    public static boolean isColorEnabled() {
        return true;
    }

    public static boolean isBatteryColorEnabled() {
        return true;
    }

    public static boolean isStatusColorEnabled() {
        return true;
    }

    public static boolean isWarningEnabled() {
        return true;
    }

    public static boolean isNormalizedGraphAvailable() {
        return true;
    }
}
