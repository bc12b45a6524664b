/*
 * Shows the settings screen, and when it is launched with the intent data DELETE_DB it first asks
 * the user to confirm wiping the local database. Confirming resets the tables through
 * DatabaseHelper, shows a toast and then calls z.a with this activity. Declining does nothing. The
 * preference fragment is added whether or not the dialog appears, so the settings sit behind it.
 */
package com.valdabex.ccrcellsstatus.settings.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.z;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.e;
import android.widget.Toast;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.common.database.DatabaseHelper;
import com.valdabex.ccrcellsstatus.settings.fragment.SettingsPreferenceFragment;

public class SettingsActivity extends e {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Special intent data: delete request
        Uri data = getIntent().getData();
        // The whole URI string is compared, so only data that is exactly DELETE_DB opens the
        // dialog; any other URI, or none, skips it.
        if (data != null && data.toString().equals("DELETE_DB")) {
            // launch delete confirm dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this)
                    .a(getString(R.string.delete_all_data_title))
                    .b(getString(R.string.delete_all_data_confirm));
            builder.a.i = builder.a.a.getText(android.R.string.yes);
            builder.a.j = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int whichButton) {
                    // Delete DB
                    DatabaseHelper dbHelper = new DatabaseHelper(SettingsActivity.this);
                    // The tables are reset on the writable database handle, so the deletion is
                    // permanent once the user confirms.
                    dbHelper.resetTables(dbHelper.getWritableDatabase());
                    Toast.makeText(SettingsActivity.this, "Database deleted...", Toast.LENGTH_LONG).show();

                    z.a(SettingsActivity.this);
                }
            };

            builder.a.k = builder.a.a.getText(android.R.string.no);
            // This listener's body is empty, so that choice deletes nothing and leaves the screen
            // as it is.
            builder.a.l = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int whichButton) {

                }
            };

            builder.a.c = android.R.drawable.ic_dialog_alert;
            builder.b();
        }

        ActionBar actionBar = c().a();
        // The action bar can be absent, which depends on the theme, so it is configured only when
        // it exists.
        if (actionBar != null) {
            actionBar.a(true);
        }

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsPreferenceFragment())
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then z.a is called with this activity, the
        // same call made after a confirmed delete.
        super.onBackPressed();
        z.a(this);
    }
}
