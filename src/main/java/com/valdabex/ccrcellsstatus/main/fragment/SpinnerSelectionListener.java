/*
 * Item-selection listener that answers any selection with fragment.selectItem(0), which saves the
 * fragment's computerSpinner choice to preferences, returns the drawer to the first main item and
 * notifies the host; clearing the selection does nothing.
 */
package com.valdabex.ccrcellsstatus.main.fragment;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    private final NavigationDrawerFragment fragment;

    public SpinnerSelectionListener(NavigationDrawerFragment navigationDrawerFragment) {
        fragment = navigationDrawerFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Display the default view for this computer
    	fragment.selectItem(0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Nothing to do
    }

}
