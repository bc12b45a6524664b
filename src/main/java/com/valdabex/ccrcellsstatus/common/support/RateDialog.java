package com.valdabex.ccrcellsstatus.common.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

public final class RateDialog {
  /**
   * All the work runs in the constructor: it counts a launch and may show the dialog. Once
   * dontshowagain is true, nothing happens.
   */
  public RateDialog(final Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    if (!prefs.getBoolean("dontshowagain", false)) {
      final SharedPreferences.Editor editor = prefs.edit();

      // Increment launch counter
      long launch_count = prefs.getLong("launch_count", 0) + 1;
      editor.putLong("launch_count", launch_count);

      // Get date of first launch
      Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
      if (date_firstLaunch == 0) {
        date_firstLaunch = System.currentTimeMillis();
        editor.putLong("date_firstlaunch", date_firstLaunch);
      }

      // Wait at least 7 launches and 1 day after the first launch before opening
      if (launch_count >= 7 && System.currentTimeMillis() >= date_firstLaunch + DateUtils.DAY_IN_MILLIS) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rate CCR Cell Checker");
        builder.setMessage("If you enjoy using CCR Cell Checker, please take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("Yes !", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.cellchecker")));
            dialog.dismiss();
          }
        });
        builder.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
          }
        });
        builder.setNegativeButton("No, thanks !", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            // The constructor's apply has already run by the time this is clicked, so commit is
            // needed to save the flag.
            if (editor != null) {
              editor.putBoolean("dontshowagain", true);
              editor.commit();
            }
            dialog.dismiss();
          }
        });
        builder.show();

        // Reset launch count
        editor.putLong("launch_count", 0);
      }
      // Saves the counter and the first-launch time. After the dialog is shown the counter is back
      // at 0, so the next prompt needs 7 more launches.
      editor.apply();
    }
  }
}
