/*
 * Shows one cell's stored fields in editable views, plots its reference line, and writes the edits
 * back when the fragment is destroyed. onCreate opens a CellRepository and loads the cell whose id
 * came in the arguments. onCreateView finds the views, and onStart fills them and draws the chart.
 * onDestroy reads the views back, checks the dive number against the dives table, updates the row,
 * starts a recompute and closes both data sources. The repository and the loaded cell are shared
 * across these callbacks, so each step relies on the one before it having run.
 */
package com.valdabex.ccrcellsstatus.celledit.detail;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.common.database.CellRepository;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;
import com.valdabex.ccrcellsstatus.computedata.service.ComputeService;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import org.a.b.c;
import org.a.b.d;
import org.a.c.e;

/**
 * A fragment showing and editing a single cell, with its reference line plotted.
 */
public final class CellDetailFragment extends Fragment {

    /**
     * Opened in onCreate and closed at the end of onDestroy. The save in onDestroy goes through
     * it, so it must stay open for the fragment's whole life.
     */
    private CellRepository datasource;
    
    
    
	/**
	 * The row loaded in onCreate. onStart copies it into the views, and onDestroy overwrites its
	 * fields from them before saving.
	 */
	private DiveRecord cell;
	private TextView positionView;
	private EditText nameView;
	private EditText serialView;
	private EditText installDiveNumberView;
	private EditText dateView;
	private FrameLayout graphView;
	
	/**
	 * The device's date format. It is used both to show installDate and to parse the edited text
	 * back, so unchanged text reads back as the same calendar day.
	 */
	private DateFormat dateFormat;


	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        this.dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());

	    // The activity stores the id under this same key. An id with no matching row leaves cell
	    // null.
	    long cellId = getArguments().getLong(ARG_ITEM_ID);
        
	    // get data
        datasource = new CellRepository(getActivity());
        // open only reopens when the database from the constructor has been closed, and it must
        // come before findById.
        datasource.open();
        cell = datasource.findById(cellId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_celldetail_detail, container, false);
                
        // get UI
        this.positionView = ((TextView) rootView.findViewById(R.id.celldetail_id));
        this.nameView = ((EditText) rootView.findViewById(R.id.celldetail_name));
        this.serialView = ((EditText) rootView.findViewById(R.id.celldetail_serial));
        this.installDiveNumberView = ((EditText) rootView.findViewById(R.id.celldetail_numDiveCompute));
        this.dateView = ((EditText) rootView.findViewById(R.id.celldetail_dateInstallation));
        this.graphView = ((FrameLayout) rootView.findViewById(R.id.celldetail_graph));
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart already runs on the UI thread, so runOnUiThread runs this body at once rather
		// than posting it.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				positionView.setText(String.valueOf(cell.position));
		        nameView.setText(cell.name);
		        serialView.setText(cell.serialNumber);
		        installDiveNumberView.setText(String.valueOf(cell.installDiveNumber));
		        String date = (cell.installDate == null) ? null : dateFormat.format(cell.installDate);
		        dateView.setText (date);
		        
		        // plot voltage (mV)
		        Context context = getActivity();
		        
		        // The line y = origin + slope * x is sampled every 0.1 from 0. With origin 10 and
		        // slope 20, x = 0.5 gives y = 20.
		        double originVoltage = cell.origin;
		        double slopeVoltage = cell.slope;
		        NumberFormat formatX = NumberFormat.getNumberInstance();
		    	formatX.setMaximumFractionDigits(2);
		        c dataSet;
		        d referenceSeries = new d("Reference");
		        int tick;
		        for (double x = 0.0; x < 2.0; x += 0.1) {
		            double y = originVoltage +  slopeVoltage * x;
		            referenceSeries.a(x,y); 
		        }
		        // The loop's condition excludes 2, so the end point x = 2 is added here. With the
		        // example above it is 50.
		        referenceSeries.a(2, originVoltage +  slopeVoltage * 2);
		        dataSet = new c(); 
		        dataSet.a(referenceSeries);
		        
		        int color = getActivity().getResources().getColor(R.color.dark_green);
		        e referenceRenderer = new e();
		        referenceRenderer.a = color;
		        referenceRenderer.h = org.a.a.d.CIRCLE;
		        referenceRenderer.f = true;
		        referenceRenderer.j = 2;
		        referenceRenderer.k = true;
		        referenceRenderer.m = 24;
		        referenceRenderer.o = 50;
		        referenceRenderer.e = formatX;
		        referenceRenderer.c = false;
		        org.a.c.d mRenderer = new org.a.c.d();
		        mRenderer.g = true;
		        mRenderer.f = Color.argb(0, 1, 1, 1);
		        mRenderer.X = Color.argb(0, 1, 1, 1);
		        mRenderer.J = "ppO2";
		        mRenderer.L = 36;
		        mRenderer.aj = 20;
		        mRenderer.A = new int[] {50, 50, 50, 0};
		        mRenderer.o = 36;
		        color = getActivity().getResources().getColor(R.color.text_primary_color);
		        mRenderer.j = color;
		        mRenderer.i = color;
		        mRenderer.n = color;
		        mRenderer.am = color;
		        mRenderer.an[0] = color ;
		        color = getActivity().getResources().getColor(R.color.text_secondary_color);
				mRenderer.ae[0] = color ;
				mRenderer.s = true;
				mRenderer.p = false;
				mRenderer.q = 36;
				mRenderer.V = true;
			    mRenderer.W = true;
			    mRenderer.T = true;
			    mRenderer.U = true;
		 
			    // Three passes, for ticks 0, 1 and 2, each paired with its own number as text.
			    for (tick = 0; tick <= 2.; tick++) {
			        mRenderer.a(tick, String.valueOf(tick));
			    }
		        mRenderer.x.add(referenceRenderer);
		        
		        if (dataSet.a() != mRenderer.a()) {
			        throw new IllegalArgumentException("Dataset and mRenderer should be not null and should have the same number of series");
			      }
			    org.a.a.c mChart = new org.a.a.c(dataSet, mRenderer);
			     View chartView = new org.a.a_2(context, mChart);
			    // A later start draws the chart again in place of the earlier one.
			    graphView.removeAllViews();
			    graphView.addView(chartView);
				
			}
		});

	}
	
	/**
	 * Edits are saved here. A dive number that is not an integer keeps the old number, and the
	 * other edits are still stored.
	 */
	@Override
	public void onDestroy() {
		// record data
		this.cell.name = this.nameView.getText().toString(); ;
		this.cell.serialNumber = this.serialView.getText().toString();
		int installDiveNumber;
		try {
			installDiveNumber = Integer.parseInt(this.installDiveNumberView.getText().toString());
		} catch (Exception e) {
			installDiveNumber = this.cell.installDiveNumber;
		} 

		// Opened here and closed after the recompute step, and both lookups of the dive use it.
		DiveDatasource diveDatasource = new DiveDatasource(getActivity());

		// The number is kept only if that dive number exists with the cell's computer value;
		// otherwise the old value stays and a warning shows.
		if (null != diveDatasource.getDiveByNumber(installDiveNumber, this.cell.computer)) {
			this.cell.installDiveNumber = installDiveNumber;
		} else {
        	Toast.makeText(getActivity(), "Dive " + installDiveNumber + " not found! use the previous one :" + this.cell.installDiveNumber, Toast.LENGTH_SHORT).show();
        	diveDatasource.getDiveByNumber(this.cell.installDiveNumber, this.cell.computer);
		}

		try {
			// Parsed with the same format used for display. Empty or unparseable text stores null,
			// which clears the install date.
			this.cell.installDate = this.dateFormat.parse(this.dateView.getText().toString());
		} catch (ParseException ex){
			this.cell.installDate = null;
		}

		// Writes all the edited fields in one update, matched on the cell's id.
		datasource.update(this.cell); 
		
		// launch compute with new settings
		Dive dive = diveDatasource.getDiveByNumber(this.cell.installDiveNumber, this.cell.computer);
		// If no dive has the stored number, no recompute is started. The ids are narrowed to int
		// for the service call.
		if (null != dive) {
			ComputeService.startComputeCell(getActivity(), (int)this.cell.id, (int)dive.id);
		}
		diveDatasource.close();
		
		// close data
		super.onDestroy();
		// Closed only after the update above, because the save goes through this repository.
		datasource.close();
    }

	/**
	 * The key under which the activity passes the cell id as a long. onCreate reads it back with
	 * getLong.
	 */
	public static final String ARG_ITEM_ID = "cell_number_key";
}
