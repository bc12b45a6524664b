package com.valdabex.ccrcellsstatus.celledit.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.z;
import android.support.v7.app.e;
import android.view.MenuItem;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.celledit.detail.CellDetailFragment;

/**
 * An activity representing a single cell detail screen.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing
 * more than a {@link com.valdabex.ccrcellsstatus.celledit.detail.CellDetailFragment}.
 */
public class CellEditActivity extends e {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cell_edit);

		// Show the Up button in the action bar.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		long cellId = getIntent().getLongExtra(CellDetailFragment.ARG_ITEM_ID, 0L); 
		// 0 is the default of getLongExtra, so a missing extra and a cell with id 0 both lead back
		// up instead of opening the editor.
		if (cellId == 0L) {
			// no cell given: navigate up one level
			z.a(this);
		} else {
			if (savedInstanceState == null) {
				// Create the detail fragment and add it to the activity
				// using a fragment transaction.
				getFragmentManager().beginTransaction()
						.add(R.id.container, CellEditActivity.CellDetailLauncher.newInstance(cellId))
						.commit();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button behaves like the back button.
			onBackPressed();
		}
		// After onBackPressed the call still reaches the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Builds the detail fragment with the cell id in its arguments.
	 */
    public static final class CellDetailLauncher extends Fragment {
		public static Fragment newInstance(long cellId) {  	
			Bundle arguments = new Bundle();
			// The id travels in the fragment arguments, which are kept when the framework
			// recreates the fragment; CellDetailFragment reads it in onCreate.
			arguments.putLong(CellDetailFragment.ARG_ITEM_ID, 
							cellId);
			Fragment fragment = new CellDetailFragment();
			fragment.setArguments(arguments);
			return fragment;
        }
    }

}
