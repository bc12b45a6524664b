package com.valdabex.ccrcellsstatus.divelog;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.z;
import android.support.v7.app.ActionBar;
import android.support.v7.app.e;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.valdabex.ccrcellsstatus.O2CellsStatusApplication;
import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;

/**
 * An activity representing a list of Dive Items. When the layout has no
 * detail container, touching an item leads to a
 * {@link DiveDetailActivity} representing item details. Otherwise the
 * activity presents the list of items and item details side-by-side using two
 * panes.
 * <p>
 * The list of items is a {@link DiveListFragment} and the item details
 * (if present) is a {@link DiveDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link DiveListFragment.DiveSelectedListener} interface to listen for item selections.
 */
public class DiveListActivity extends e
        implements DiveListFragment.DiveSelectedListener
{
    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean twoPane;
    private AnalyticsTracker analyticsTracker;


    /**
     * Lets loadDiveListFragment add the list fragment at most once per activity instance. A new
     * instance, including one made on a configuration change, starts with it null.
     */
    DiveListFragment listFragment;


    /**
     * Key of the chosen dive computer from the default shared preferences. It is an empty string
     * when none has been chosen. It is handed to the list fragment as "computer_key".
     */
    String selectedComputer;


    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dive_list);

        // Show the Up button in the action bar.
        final ActionBar actionBar = c().a();
        if (actionBar != null) {
            actionBar.a(true);
        }

        // This must be read before loadDiveListFragment, which copies it into the fragment
        // arguments.
        selectedComputer = PreferenceManager.getDefaultSharedPreferences(DiveListActivity.this)
                .getString(getString(R.string.pref_key_computer_selected), "");

        loadDiveListFragment();

        analyticsTracker = ((O2CellsStatusApplication) getApplication()).getAnalyticsTracker();
        // Two-pane mode depends only on whether the inflated layout has a detail container.
        // Otherwise twoPane stays false.
        if (findViewById(R.id.dive_detail_container) != null) {
            // The detail container view is only present in two-pane layouts.
            twoPane = true;
        }
    }

    private void loadDiveListFragment()
    {
        if (listFragment == null) {
            Log.d("DiveListActivity", "loadDiveListFragment: listfragment is null, init it");
            listFragment = new DiveListFragment();
            final Bundle arguments = new Bundle();
            arguments.putString("computer_key", selectedComputer);
            listFragment.a(arguments);
            getSupportFragmentManager().a()
                    .b(R.id.dive_list, listFragment)
                    .a();
        } else {
            Log.d("DiveListActivity", "loadDiveListFragment: listfragment already exist");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Single choice is set only in two-pane mode, where the selection sits next to its detail.
        // The cast requires the fragment in R.id.dive_list to be a DiveListFragment.
        if (twoPane) {
            ((DiveListFragment) getSupportFragmentManager().a(R.id.dive_list)).w()
                    .setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Up is consumed here and returns true. Any other item is left to the superclass.
        if (item.getItemId() == android.R.id.home) {

            // This ID represents the Home or Up button.

            z.a(this);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback method from {@link DiveListFragment.DiveSelectedListener} indicating
     * that the item with the given ID was selected.
     */
    @Override
    public final void onDiveSelected(final long id)
    {
        // Both branches pass the id under ARG_ITEM_ID, the key that DiveDetailFragment and
        // DiveDetailActivity both read. In two-pane mode each selection replaces the detail
        // fragment with a new instance.
        if (twoPane) {
            // In two-pane mode, show the detail view in this activity by
            // replacing the detail fragment using a
            // fragment transaction.
            final Bundle arguments = new Bundle();
            arguments.putLong(DiveDetailFragment.ARG_ITEM_ID, id);
            final DiveDetailFragment fragment = new DiveDetailFragment();
            fragment.a(arguments);
            getSupportFragmentManager().a()
                    .b(R.id.dive_detail_container, fragment)
                    .a();

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            final Intent detailIntent = new Intent(this, DiveDetailActivity.class);
            detailIntent.putExtra(DiveDetailFragment.ARG_ITEM_ID, id);
            startActivity(detailIntent);
        }
    }
}
