/*
 * Turns import progress broadcasts into updates of an ImportDataActivity's views. Each broadcast
 * carries an int code under "ACTION" and an ImportState under "DATA". The code sets a progress
 * value and button or status text, and for finished or error codes it re-enables the controls.
 * Every field of the state is then redrawn, whatever the code was.
 */
package com.valdabex.ccrcellsstatus.importdata.progress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.importdata.activity.ImportDataActivity;

/**
 * Class receiving broadcast notification from ImportService during import
 * and updating the UI of {@link ImportDataActivity}.
 */
public final class ImportProgressReceiver extends BroadcastReceiver {

    /**
     * Receives broadcasts from ImportService, and updates UI.
     * Only handled when the context is an {@link ImportDataActivity}.
     *
     * @param context Context of the receiver
     * @param intent  Intent that is broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Exact class equality: a subclass of ImportDataActivity, or any other context, makes the
        // broadcast do nothing.
        if (extras != null && context.getClass() == ImportDataActivity.class) {
            ImportDataActivity activity = (ImportDataActivity) context;
            // getInt yields 0 when "ACTION" is absent, which falls to the default branch and only
            // redraws the state.
            int action = extras.getInt("ACTION");
            ImportState state = extras.getParcelable("DATA");

            if (state != null) {
                // Cleared on every broadcast, so an error text from codes 6 or 7 lasts only until
                // the next broadcast.
                activity.statusText.setText("");
                // Codes move progress through fixed values: 16 gives 20, 5 gives 50, 8 gives 100,
                // 9 gives 150, 10 gives 200 and 11 gives 250. Codes 6, 7, 14 and 15 end at 300.
                switch (action) {
                    case 5:
                        // The only code that changes indeterminate; every other code keeps the
                        // value sent by the sender.
                        state.indeterminate = false;
                        state.progress = 50;
                        break;

                    case 6:
                        activity.statusText.setText("Connection error : " + state.message);
                        state.progress = 300;
                        enableControls(activity);
                        break;

                    case 7:
                        activity.statusText.setText(state.message);
                        state.progress = 300;
                        enableControls(activity);
                        break;

                    case 8:
                        state.progress = 100;
                        break;

                    case 9:
                        state.progress = 150;
                        break;

                    case 10:
                        state.progress = 200;
                        break;

                    case 11:
                        state.progress = 250;
                        break;

                    case 12:
                        String message = TextUtils.isEmpty(state.message) ? "" : state.message;
                        activity.buttonText.setText(message);
                        // Code 12 resets the bar to 0, so code 13 can refill it from a percentage.
                        state.progress = 0;
                        break;

                    case 13:
                        message = TextUtils.isEmpty(state.message) ? "" : state.message;
                        activity.buttonText.setText(message);
                        // Rescales the sender's percentage to the 0–300 range with integer
                        // division: 40 becomes 120, and 33 becomes 99.
                        state.progress = (state.progress * 300) / 100;

                        break;

                    case 14:
                        activity.buttonText.setText("DONE");
                        state.progress = 300;
                        enableControls(activity);
                        break;

                    case 15:
                        activity.buttonText.setText(state.message);
                        state.progress = 300;
                        enableControls(activity);
                        break;

                    case 16:
                        state.progress = 20;
                        activity.buttonText.setText("DEVICE ?");
                        break;

                    default:
                        break;
                }

                // Runs after the switch, so the bar shows the value chosen for this code, or the
                // sender's own value for unlisted codes.
                activity.progressBar.setIndeterminate(state.indeterminate);
                activity.progressBar.setProgress(state.progress);

                if (state.connected) {
                    activity.buttonText.setBackgroundResource(R.drawable.circle_button_ok);
                } else {
                    activity.buttonText.setBackgroundResource(R.drawable.circle_button);
                }

                // A null or empty version shows the placeholder resource in caption style; a real
                // version is shown in body style and colored.
                if (TextUtils.isEmpty(state.version)) {
                    activity.versionText.setText(R.string.version);
                    activity.versionText.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Caption);
                } else {
                    activity.versionText.setText(state.version);
                    activity.versionText.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Body2);
                    activity.versionText.setTextColor(activity.getResources().getColor(R.color.Primary_indigo_700));
                }

                if (TextUtils.isEmpty(state.serial)) {
                    activity.serialText.setText(R.string.serial);
                    activity.serialText.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Caption);
                } else {
                    // The serial is shown with a leading "#", so "1234" becomes "#1234".
                    activity.serialText.setText(String.format("#%s", state.serial));
                    activity.serialText.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Body2);
                    activity.serialText.setTextColor(activity.getResources().getColor(R.color.Primary_indigo_700));
                }

                // DiveCAN and compression labels only change style here, never text.
                if (!state.diveCanDetected) {
                    activity.divecanText.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Caption);
                } else {
                    activity.divecanText.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Body2);
                    activity.divecanText.setTextColor(activity.getResources().getColor(R.color.Primary_indigo_700));
                }

                if (!state.compressionEnabled) {
                    activity.compressionText.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Caption);
                } else {
                    activity.compressionText.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Body2);
                    activity.compressionText.setTextColor(activity.getResources().getColor(R.color.Primary_indigo_700));
                }
            }
        }
    }

    /**
     * Shows the scan button and enables all three controls; nothing in this receiver disables
     * them again.
     */
    private static void enableControls(ImportDataActivity activity) {
        // Shows the scan button and enables all three controls; nothing in this receiver disables
        // them again.
        activity.scanButton.setVisibility(View.VISIBLE);
        activity.deviceSpinner.setEnabled(true);
        activity.autoDetectSwitch.setEnabled(true);
        activity.refreshButton.setEnabled(true);
    }

}
