/*
 * Shows an about screen with a link and the installed app version. onCreate inflates the layout,
 * sets up the action bar when one exists, and makes the community help view open a browser at the
 * URL held in string resources. Each onResume fills the version view as code, dash, name; for
 * example, version code 12 and name 1.4 give "12 - 1.4".
 */
package com.valdabex.ccrcellsstatus.about;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.z;
import android.support.v7.app.ActionBar;
import android.support.v7.app.e;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valdabex.ccrcellsstatus.R;

public class AboutActivity extends e {
    private AccountManager accountManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // Update toolbar
        final ActionBar actionBar = this.c().a();
        // The action bar lookup can yield null, so its setup calls run only when one exists.
        if (actionBar != null) {
            actionBar.a(true);
            actionBar.f();
        }
        
        this.findViewById(R.id.help_community).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// getString resolves against the enclosing activity, because the listener is an
			// anonymous inner class.
			final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R
					.string.url_googleplus_community)));
			startActivity(browserIntent);
			
		}
		});
        
        this.accountManager = AccountManager.get(this);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;

        // Only the toolbar home item is handled here; any other item goes to the superclass, whose
        // answer becomes the result.
        switch (item.getItemId()) {
            // Home icon from toolbar is clicked
            case android.R.id.home:
                z.a(this);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Flags 0 still returns versionCode and versionName; if the package lookup throws, the
            // exception is ignored and the version view keeps its layout text.
            final PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);

            ((TextView) this.findViewById(R.id.about_version)).setText(packageInfo.versionCode + " - "
                    + packageInfo.versionName);

        } catch (final PackageManager.NameNotFoundException e) {
        }
    }

}
