package com.valdabex.ccrcellsstatus.divelog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.z;
import android.support.v7.app.ActionBar;
import android.support.v7.app.e;
import android.view.MenuItem;

import com.valdabex.ccrcellsstatus.R;

/**
 * An activity representing a single Dive detail screen.
 * The item details are shown by a {@link DiveDetailFragment}.
 */
public class DiveDetailActivity extends e {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dive_detail);


        // Show the Up button in the action bar.
        ActionBar actionBar = c().a();
        // No action bar may be returned, so the Up button setup is skipped in that case.
        if (actionBar != null) {
            actionBar.a(true);
        }

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            final Bundle arguments = new Bundle();
            // The key "item_id" is the same string as ARG_ITEM_ID. When the intent has no such
            // extra, the fragment still receives an id: NO_SELECTED_DIVE (-1).
            arguments.putLong(DiveDetailFragment.ARG_ITEM_ID,
                    getIntent().getLongExtra(DiveDetailFragment.ARG_ITEM_ID, DiveDetailFragment.NO_SELECTED_DIVE));

            final DiveDetailFragment fragment = new DiveDetailFragment();
            fragment.a(arguments);

            getSupportFragmentManager().a()
                    .a(R.id.dive_detail_container, fragment)
                    .a();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled here and reported as consumed. Every other item goes to
        // the superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button.
            z.b(this,
                    new Intent(this, DiveListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
