package com.valdabex.ccrcellsstatus.status;

import android.support.v4.app.w;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.common.database.CellRepository;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;
import com.valdabex.ccrcellsstatus.main.drawer.CellDetailClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Status of the selected computer's cells, one row a cell: position, name and serial, calibration
 * mV, dives since installation and whether the last dive shows the cell in error. A row opens the
 * cell's detail, as the home screen's cell cards do.
 */
public final class StatusFragment extends w {
    private final List<DiveRecord> cells = new ArrayList<DiveRecord>();
    private String computerKey;

    @Override
    public void o() {
        super.o();
        computerKey = i_2.getString("computer_key");

        CellRepository cellDb = new CellRepository(b());
        DiveDatasource diveDb = new DiveDatasource(b());
        cells.clear();
        cells.addAll(cellDb.findByComputer(computerKey));
        int lastDiveNumber = diveDb.getMaxDiveNumber(computerKey);
        Dive lastDive = diveDb.getDiveByNumber(lastDiveNumber, computerKey);
        cellDb.close();
        diveDb.close();

        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (DiveRecord cell : cells) {
            // As on the home screen: without a last dive, or at another position, the cell is in error.
            boolean cellStatus = false;
            if (lastDive != null) {
                switch (cell.position) {
                    case 1:
                        cellStatus = lastDive.cell1Status;
                        break;
                    case 2:
                        cellStatus = lastDive.cell2Status;
                        break;
                    case 3:
                        cellStatus = lastDive.cell3Status;
                        break;
                }
            }
            Map<String, String> row = new HashMap<String, String>();
            row.put("cell", TextUtils.isEmpty(cell.serialNumber) ? getString(R.string.status_cell, cell.position, cell.name)
                    : getString(R.string.status_cell_serial, cell.position, cell.name, cell.serialNumber));
            row.put("state", getString(R.string.status_state, (int) cell.slope,
                    lastDiveNumber - cell.installDiveNumber, a(cellStatus ? R.string.status_ok : R.string.status_error)));
            rows.add(row);
        }

        a(new SimpleAdapter(b(), rows, android.R.layout.simple_list_item_2,
                new String[] {"cell", "state"}, new int[] {android.R.id.text1, android.R.id.text2}));
        a(a(R.string.status_empty));
        a(true, false);
    }

    @Override
    public void a(ListView listView, View view, int position, long id) {
        new CellDetailClickListener(b(), cells.get(position).id, computerKey).onClick(view);
    }
}
