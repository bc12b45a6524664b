package com.valdabex.ccrcellsstatus.common.support;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper class to format dates
 */
public final class DateFormatter {
  /**
   * Format a date with full precision
   * yyyy-MM-dd HH:mm:ss
   *
   * @param date the date to format
   * @return a string representing this date
   */
  public static String formatFullDate(Date date) {
    // A null date gives null instead of throwing.
    String dateString = null;
    if (date != null) {
      final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      // UTC here and in parseFullDate makes the two inverse, so 1970-01-01 00:00:00 parses back to
      // epoch 0 whatever the device time zone.
      df.setTimeZone(TimeZone.getTimeZone("UTC"));
      dateString = df.format(date);
    }
    return dateString;
  }

  /**
   * Parse a date with full precision
   * yyyy-MM-dd HH:mm:ss
   *
   * @param date the string to parse
   * @return a date parsed
   */
  public static Date parseFullDate(String date) {
    Date toReturn = null;
    if (date != null) {
      try {
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        toReturn = df.parse(date);
      } catch (ParseException e) {
        // A malformed string is logged and null is returned, so callers must handle null.
        Log.wtf("FULL_DATE_FORMAT mal formatted !!! must be debug", e);
      }
    }
    return toReturn;
  }

  /**
   * Format a date without colons
   * yyyy-M-d H-m-s
   *
   * @param date the date to format
   * @return a string representing this date
   */
  public static String formatFileStamp(Date date) {
    // Unlike formatFullDate, this uses the device time zone and throws on null. Fields are
    // unpadded, so 09:05:07 becomes 9-5-7.
    final DateFormat df = new SimpleDateFormat("yyyy-M-d H-m-s", Locale.getDefault());
    return df.format(date);
  }

  /**
   * Format a date in the locale's medium style
   *
   * @param date the date to format
   * @return a string representing this date
   */
  public static String formatDate(Date date) {
    String dateString = null;
    if (date != null) {
      final DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
      df.setTimeZone(TimeZone.getTimeZone("UTC"));
      dateString = df.format(date);
    }
    return dateString;
  }

  /**
   * Format a time in the locale's short style
   *
   * @param date the date to format
   * @return a string representing this date
   */
  public static String formatTime(Date date) {
    // Throws on null, unlike formatDate, and shows the UTC clock time rather than local time.
    final DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    df.setTimeZone(TimeZone.getTimeZone("UTC"));
    return df.format(date);
  }
}
