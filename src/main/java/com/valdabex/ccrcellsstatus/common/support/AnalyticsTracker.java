package com.valdabex.ccrcellsstatus.common.support;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.c.ah;
import com.google.firebase.a.a_2;

import org.acra.ACRA;

public final class AnalyticsTracker {

  /**
   * Analytics instance used to log the events
   */
  private final a_2 analytics;

  /**
   * Analytics comes from the instance built for this application.
   */
  public AnalyticsTracker(final Application application) {
    analytics = ah.a(application).g;
  }

  /**
   * Static, so it needs no tracker instance. It logs the exception, then hands it to ACRA's error
   * reporter.
   */
  public static void logException(final Exception exception) {
    Log.d("TrackerHelper", "send exception ", exception);
    ACRA.getErrorReporter().handleException(exception);
  }

  /**
   * Log an event
   *
   * @param keyEvent the event to log
   * @param report   the category of the event
   */
  public final void logEvent(final ComputerEvent keyEvent, final ReportCategory report) {
    // The category label goes under the CATEGORY key, and the enum text is the event name.
    final Bundle bundle = new Bundle();
    bundle.putString(BundleKey.CATEGORY.toString(), report.toString());
    analytics.a(keyEvent.toString(), bundle);
  }

  /**
   * Log an event with a custom message
   *
   * @param keyEvent the event to log
   * @param report   the category of the event
   * @param comment  the message attached to the event
   */
  public final void logEventWithMessage(final ComputerEvent keyEvent, final ReportCategory report, final String comment) {
    // Same as logEvent, with the comment added under the MESSAGE key.
    final Bundle bundle = new Bundle();
    bundle.putString(BundleKey.CATEGORY.toString(), report.toString());
    bundle.putString(BundleKey.MESSAGE.toString(), comment);
    analytics.a(keyEvent.toString(), bundle);
  }
}
