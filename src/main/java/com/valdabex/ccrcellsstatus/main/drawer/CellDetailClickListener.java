/*
 * Click listener that opens CellDetailActivity for one fixed cell and computer, passing the cell
 * number under "cell_number_key" and the computer under "computer_key", then starting it with the
 * enter and leave animations.
 */
package com.valdabex.ccrcellsstatus.main.drawer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.celldetail.activity.CellDetailActivity;

public final class CellDetailClickListener implements View.OnClickListener {
    private final Activity activity;
    private final String computer;
    private final long cellNumber;

    public CellDetailClickListener(Activity activity, long cellNumber, String computer) {
        this.cellNumber = cellNumber;
        this.activity = activity;
        this.computer = computer;
    }

    @Override
    public final void onClick(View v) {
        Intent myIntent = new Intent(activity, CellDetailActivity.class);
        // cellNumber is a long, so the receiving activity must read this extra as a long.
        myIntent.putExtra("cell_number_key", cellNumber);
        myIntent.putExtra("computer_key", computer);
        activity.startActivity(myIntent);
        activity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
    }
}
