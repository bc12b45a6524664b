/*
 * Shows the graphs of one cell, with one pager page for each dive of the computer given by the
 * "computer_key" extra and a seek bar that follows the same page index. onCreate reads the cell
 * id, opens a DiveDatasource that stays open until onDestroy, builds the page list from the dive
 * ids and opens at the page from "dive_position_key". The seek bar and the pager move each other.
 * The options menu opens the cell editor, goes up, or flips the stored graph mode and relaunches
 * this same intent at the current page.
 */
package com.valdabex.ccrcellsstatus.celldetail.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.j;
import android.support.v4.app.o;
import android.support.v4.app.t;
import android.support.v4.app.z;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.e;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.Toast;

import com.valdabex.ccrcellsstatus.O2CellsStatusApplication;
import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.celldetail.chart.ChartSettings;
import com.valdabex.ccrcellsstatus.celldetail.graph.CellDetailGraphFragment;
import com.valdabex.ccrcellsstatus.celledit.activity.CellEditActivity;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;

import java.util.ArrayList;
import java.util.List;

/**
 * The cell detail screen with its graph.
 */
public class CellDetailActivity extends e implements
                                          ViewPager.e,
                                          SeekBar.OnSeekBarChangeListener {
    /**
     * Set only after a cell id is found, so it stays null when onCreate returns early, which is
     * why onDestroy checks it before closing.
     */
    private DiveDatasource mDiveData;
    /**
     * Passed to every graph page and to the edit screen under the same "cell_number_key" name it
     * was read from.
     */
    private long mCellId;
    private ViewPager mPager;

    /**
     * Its progress range 0..size-1 equals the page indexes, so a progress value and a page
     * position are used as the same number.
     */
    private SeekBar mSeekBar;

    /**
     * Selects which dives become pages and which highest dive number is handed to the adapter.
     */
    private String mComputerKey;

    /**
     * Packs the cell and dive ids into the fragment's arguments under "cell_number_key" and
     * "dive_number_key". The cell key matches the intent extra name used in this activity.
     */
    public static final class GraphFragmentFactory extends j {
        public static j newInstance(long cellId, long diveId) {
            j fragment =
                    new CellDetailGraphFragment();

            Bundle arguments = new Bundle();
            arguments.putLong("cell_number_key", cellId);
            arguments.putLong("dive_number_key", diveId);
            fragment.a(arguments);
            return fragment;
        }
    }

    /**
     * One page per entry of diveIds, in list order, all for the same cell. maxDiveNumber is
     * stored, but the page count comes only from the list size.
     */
    public final class CellPagerAdapter extends t {
        private final long cellId;
        private final int maxDiveNumber;
        private final List<Long> diveIds;

        public CellPagerAdapter(o fm, long cellId, int maxDiveNumber,
                List<Long> diveIds) {
            super(fm);
            this.cellId = cellId;
            this.maxDiveNumber = maxDiveNumber;
            this.diveIds = diveIds;
        }

        @Override
        public final j a(int position) {
            // The position indexes diveIds directly, so page n shows the n-th id in the order
            // getDiveIdsByComputer returned.
            long diveId =
                    diveIds.get(position);

            return GraphFragmentFactory.newInstance(cellId,
                    diveId);
        }

        @Override
        public final int c() {
            return diveIds.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cell_detail);

        // -1 is the default when the extra is missing and acts as the "no cell" marker.
        mCellId =
                getIntent().getLongExtra("cell_number_key", -1);
        if (mCellId == -1) {
            z.a(this);
            return;
        }

        // Show the Up button in the action bar.
        ActionBar actionBar = c().a();
        if (actionBar != null) {
            actionBar.a(true);
            actionBar.f();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.a(0.0F);
            }
        }

        // Appends the cell id to the current title, e.g. "Cell" and 3 give "Cell 3".
        this.setTitle(this.getTitle().toString() + " " + mCellId);

        // Access the device storage
        mDiveData = new DiveDatasource(this);

        // create adapter for the ViewPager
        int dive_position =
                getIntent().getIntExtra("dive_position_key", 0);

        // Used for both the dive id list and the maximum dive number below, so both come from the
        // same computer.
        mComputerKey =
                getIntent().getStringExtra("computer_key");
        List<Long> diveIds =
                mDiveData.getDiveIdsByComputer(mComputerKey);

        if (diveIds.size() == 0) {
            // If there is no dive, there is no graph!
            Toast.makeText(this,
                    getString(R.string.DiveListItemFragment_EmptyListMessage),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        CellPagerAdapter adapter =
                new CellPagerAdapter(this.getSupportFragmentManager(),
                        mCellId, mDiveData.getMaxDiveNumber(mComputerKey), diveIds);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        // register this activity as a page change listener of the pager
        if (mPager.d == null) {
            mPager.d = new ArrayList<>();
        }
        mPager.d.add(this);

        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        // Example: 5 dives give a max of 4, so progress 0..4 maps one-to-one onto pages 0..4.
        mSeekBar.setMax(diveIds.size() - 1);
        mSeekBar.setKeyProgressIncrement(1);
        mSeekBar.setOnSeekBarChangeListener(this);

        // start at selected dive
        if (dive_position >= 0) {
            mPager.setCurrentItem(dive_position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cell_graph, menu);

        // isNormalized already returns false when the normalized graph is unavailable, so that
        // case also gets the second icon.
        if (new ChartSettings(this).isNormalized()) {
            menu.findItem(R.id.action_changeGraphMode).setIcon(R.drawable.ic_insert_chart_white_24dp);
        }
        else {
            menu.findItem(R.id.action_changeGraphMode).setIcon(R.drawable.ic_vertical_align_center_white_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_edit: // Edit the selected cell
            Intent cellEditIntent = new Intent(this, CellEditActivity.class);
            cellEditIntent.putExtra("cell_number_key", mCellId);
            startActivity(cellEditIntent);
            break;
        case R.id.action_changeGraphMode: // change the graph type (ppo2
                                          // vs.
                                          // normalized graph)
            ChartSettings chartSettings =
                    new ChartSettings(
                            this);
            boolean normalized = chartSettings.isNormalized();
            SharedPreferences.Editor editor =
                    chartSettings.preferences.edit();
            // Turning normalized mode off is always written, while turning it on is written only
            // when the normalized graph is available. Otherwise the preference stays as it was,
            // but the screen still restarts.
            if (normalized) {
                editor.putBoolean(
                        chartSettings.context.getString(R.string.pref_key_graph_displaynormalized),
                        false);
            }
            else {
                if (O2CellsStatusApplication.isNormalizedGraphAvailable()) {
                    editor.putBoolean(
                            chartSettings.context.getString(R.string.pref_key_graph_displaynormalized),
                            true);
                }
            }
            // apply updates the in-memory preferences at once, so the ChartSettings created by the
            // relaunched screen already reads the new value.
            editor.apply();
            // Finishing and restarting with the same intent rebuilds every page in the new mode.
            // The current page is stored in "dive_position_key" so the new instance opens where
            // the user was.
            finish();

            // Now refresh the view
            Intent intent = this.getIntent();
            intent.putExtra("dive_position_key",
                    mPager.getCurrentItem());
            startActivity(intent);

            break;
        case android.R.id.home: // Return to previous activity.
            z.a(this);
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDiveData != null) {
            mDiveData.close();
        }
    }

    // ///////////////////////////////////////////
    // Page change event from graph fragment
    @Override
    public final void a(int position, float positionOffset) {
    }

    /**
     * Setting the progress from code reaches onProgressChanged with fromUser false, so this update
     * does not move the pager again.
     */
    @Override
    public final void a(int position) {
        // sync seekbar with pager
        mSeekBar.setProgress(position);
    }

    @Override
    public final void b(int state) {
    }

    // Page change event from seekBar
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Only user moves of the seek bar drive the pager. Together with a(int), this keeps the
        // two from feeding each other in a loop.
        if (fromUser) {
            mPager.setCurrentItem(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
