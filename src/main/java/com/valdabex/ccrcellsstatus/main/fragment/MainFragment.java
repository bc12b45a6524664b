/*
 * Shows the oxygen cell status, the last import and the last dive for one computer on a home
 * screen, reading from a cell datasource, a dive datasource and preferences. b(Bundle) creates the
 * datasources and preferences, and a(...) inflates the layout, wires the card clicks and sets
 * elevation. o() reads the computer key, registers a receiver for the "DiveSyncAdapter_Finished"
 * broadcast and queues a Runnable that opens both datasources and fills three sections. p()
 * unregisters that receiver and r() closes both datasources, so o() relies on b(Bundle) having set
 * the fields first.
 */
package com.valdabex.ccrcellsstatus.main.fragment;

import android.animation.AnimatorInflater;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.j;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdabex.ccrcellsstatus.O2CellsStatusApplication;
import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.common.database.CellRepository;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;
import com.valdabex.ccrcellsstatus.common.support.DateFormatter;
import com.valdabex.ccrcellsstatus.common.support.DiveDataHelper;
import com.valdabex.ccrcellsstatus.importdata.activity.ImportDataActivity;
import com.valdabex.ccrcellsstatus.main.activity.MainActivity;
import com.valdabex.ccrcellsstatus.main.drawer.CellDetailClickListener;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class MainFragment extends j
{
    /**
     * The three fields are created in b(Bundle), opened inside the Runnable queued by o() and
     * closed in r().
     */
    CellRepository cellDb;
    DiveDatasource diveDb;
    SharedPreferences prefs;

    /**
     * Read in o() under "computer_key" and null until then; it filters every cell and dive query
     * and is passed to each cell's detail listener.
     */
    String computerKey;

    /**
     * Registered in o() and unregistered in p(); on the broadcast it restarts through b() rather
     * than updating views in place.
     */
    private BroadcastReceiver syncFinishedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d("MainFragment", "syncFinishedReceiver - restart the app");
            // finish() comes before startActivity(), and the restart reuses getIntent(), so the
            // new start gets the same extras as the current one.
            b().finish();
            b().startActivity(b().getIntent());
        }
    };

    /**
     * Builds the datasources and preferences once here; o() and r() use them without null checks.
     */
    @Override
    public void b(Bundle savedInstanceState)
    {
        super.b(savedInstanceState);

        cellDb = new CellRepository(b());
        diveDb = new DiveDatasource(b());
        prefs = PreferenceManager.getDefaultSharedPreferences(b());
    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container)
    {
        // attachToRoot is false because the view is returned to the caller rather than added to
        // container here.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        rootView.findViewById(R.id.homeListDiveFragment).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The cast throws ClassCastException if b() is not a MainActivity; when
                // drawerFragment is null the click does nothing.
                MainActivity activity = (MainActivity) b();
                if (activity.drawerFragment != null)
                {
                    activity.drawerFragment.selectItem(1);
                    activity.updateActionBarTitle();
                }
            }
        });

        rootView.findViewById(R.id.homeImportFragment).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The import card and the Bluetooth button both open ImportDataActivity with the
                // same enter and leave animations.
                a(new Intent(b(), ImportDataActivity.class));
                b().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            }
        });

        rootView.findViewById(R.id.homeBluetoothButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                a(new Intent(b(), ImportDataActivity.class));
                b().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            }
        });

        // Cell cards and the Bluetooth button get elevation 25 and the two navigation cards get 6;
        // below Lollipop these calls change nothing.
        applyCardElevation(rootView.findViewById(R.id.cell_layout1), 25);
        applyCardElevation(rootView.findViewById(R.id.cell_layout2), 25);
        applyCardElevation(rootView.findViewById(R.id.cell_layout3), 25);
        applyCardElevation(rootView.findViewById(R.id.homeListDiveFragment), 6);
        applyCardElevation(rootView.findViewById(R.id.homeImportFragment), 6);
        applyCardElevation(rootView.findViewById(R.id.homeBluetoothButton), 25);

        return rootView;
    }

    @Override
    public void o()
    {
        super.o();

        computerKey = i_2.getString("computer_key");

        // Each call registers the receiver again, which is why p() must unregister it before o()
        // runs another time.
        b().registerReceiver(syncFinishedReceiver, new IntentFilter("DiveSyncAdapter_Finished"));

        // All queries inside the Runnable run on the UI thread, together with the view updates.
        b().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // We update the Main Activity UI from the database

                // CELL DATA ------------------------------
                cellDb.open();
                diveDb.open();

                // The warning factor is a whole percent with default 10; a stored value that is
                // not an integer makes parseInt throw NumberFormatException.
                int factorWarningCalibration = Integer.parseInt(prefs.getString(a(R.string.pref_key_factorWarningCalibration), "10"));
                List<DiveRecord> cells = cellDb.findByComputer(computerKey);
                // With no cell records the three cell cards keep their layout values and get no
                // click listener.
                if (cells.size() != 0)
                {
                    TextView tv, tvUnit, tv1;
                    LinearLayout ll;

                    // The last dive number serves both as the reference dive for the slopes and as
                    // the end point of each cell's dive count.
                    int lastDiveNumber = diveDb.getMaxDiveNumber(computerKey);

                    // When no dive has that number, refDive is null and every averageMv stays 0.
                    Dive refDive = diveDb.getDiveByNumber(lastDiveNumber, computerKey);

                    for (DiveRecord cell : cells)
                    {
                        // Holds the reference dive's slope for this cell, truncated to int, and is
                        // compared against the cell's own slope below.
                        int averageMv = 0;
                        switch (cell.position)
                        {
                            case 1:
                                tv = (TextView) b().findViewById(R.id.cell_voltage);
                                tvUnit = (TextView) b().findViewById(R.id.cell_unit);
                                tv1 = (TextView) b().findViewById(R.id.cell_nbdive);
                                ll = (LinearLayout) b().findViewById(R.id.cell_layout1);
                                if (refDive != null)
                                {
                                    averageMv = (int) refDive.slopeCell1;
                                }
                                break;

                            case 2:
                                tv = (TextView) b().findViewById(R.id.cell_voltage2);
                                tvUnit = (TextView) b().findViewById(R.id.cell_unit2);
                                tv1 = (TextView) b().findViewById(R.id.cell_nbdive2);
                                ll = (LinearLayout) b().findViewById(R.id.cell_layout2);
                                if (refDive != null)
                                {
                                    averageMv = (int) refDive.slopeCell2;
                                }
                                break;

                            case 3:
                            // Any position other than 1 or 2 fills the third card. Records that
                            // share a slot overwrite each other, and the last one wins.
                            default:
                                tv = (TextView) b().findViewById(R.id.cell_voltage3);
                                tvUnit = (TextView) b().findViewById(R.id.cell_unit3);
                                tv1 = (TextView) b().findViewById(R.id.cell_nbdive3);
                                ll = (LinearLayout) b().findViewById(R.id.cell_layout3);
                                if (refDive != null)
                                {
                                    averageMv = (int) refDive.slopeCell3;
                                }
                                break;
                        }

                        // The cast truncates toward zero, so 47.9 is shown as 47.
                        int realCalibrationValue = (int) cell.slope;
                        tv.setText(String.format(Locale.getDefault(), "%d", realCalibrationValue));

                        if (O2CellsStatusApplication.isColorEnabled())
                        {
                            // A cell turns red when averageMv is at or below slope times (1 -
                            // factor/100). Example: slope 50 and factor 10 give 45, so 44 is red
                            // and 46 is the primary colour. With refDive null, averageMv is 0,
                            // which is red for any non-negative slope.
                            int textColor = averageMv <= (double) realCalibrationValue * (1 - (float) factorWarningCalibration / 100) ? R.color.accent_error : R.color.text_primary_color;

                            // From Marshmallow on, getColor takes the theme; older versions use
                            // the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                textColor = c().getColor(textColor, b().getTheme());
                            }
                            else
                            {
                                textColor = c().getColor(textColor);
                            }

                            tv.setTextColor(textColor);
                            tvUnit.setTextColor(textColor);


                            // The status stays false, giving the red shape, when refDive is null
                            // or the position is not 1 to 3. Backgrounds are set only when colours
                            // are enabled.
                            boolean cellStatus = false;
                            if (refDive != null)
                            {
                                switch (cell.position)
                                {
                                    case 1:
                                        cellStatus = refDive.cell1Status;
                                        break;

                                    case 2:
                                        cellStatus = refDive.cell2Status;
                                        break;

                                    case 3:
                                        cellStatus = refDive.cell3Status;
                                        break;
                                }
                            }

                            if (cellStatus)
                            {
                                ll.setBackgroundResource(R.drawable.cell_circle_shape);
                            }
                            else
                            {
                                ll.setBackgroundResource(R.drawable.cell_shape_red);
                            }
                        }

                        // Example: last dive number 120 and install dive number 100 show 20 dives.
                        int nbOfDive = lastDiveNumber - cell.installDiveNumber;
                        tv1.setText(String.format(Locale.getDefault(), "%d", nbOfDive));

                        // The detail listener is attached whatever the colour setting, keyed by
                        // the record id and the computer key.
                        ll.setOnClickListener(new CellDetailClickListener(b(), cell.id, computerKey));
                    }
                }

                //IMPORT INFO ---------------------------------
                {
                    diveDb.open();

                    int diveCount = diveDb.getDiveCount(computerKey);
                    // A count of -1 is shown as 0 dives.
                    if (diveCount == -1)
                    {
                        diveCount = 0;
                    }

                    // importPrefs is used only inside this block, so the LAST DIVE block reads the
                    // default preferences of the field prefs again.
                    SharedPreferences importPrefs = b().getSharedPreferences(a(
                            R.string.import_prefs_filename), Context.MODE_PRIVATE);

                    String dateImport = importPrefs.getString(a(
                            R.string.pref_key_import_dateimport), null);

                    // The placeholder text stays when no import date is stored or
                    // DateFormatter.parseFullDate returns null.
                    String date = c().getString(R.string.EmptyStringUI);
                    String time = c().getString(R.string.EmptyStringUI);

                    Date importDate = DateFormatter.parseFullDate(dateImport);
                    if (importDate != null)
                    {
                        // Date and time use the device's system formats, unlike the last-dive
                        // section, which uses DateFormatter.
                        date = DateFormat.getDateFormat(b()).format(importDate);
                        time = DateFormat.getTimeFormat(b()).format(importDate);
                    }

                    TextView dateTv = (TextView) b().findViewById(R.id.import_date);
                    dateTv.setText(date);

                    TextView timeTv = (TextView) b().findViewById(R.id.import_time);
                    timeTv.setText(time);

                    TextView diveCountView = (TextView) b().findViewById(R.id.import_nbdive);
                    diveCountView.setText(String.format(Locale.getDefault(), "%d", diveCount));
                }

                //LAST DIVE ---------------------------
                {
                    // Default low battery level is 3.3; a stored value that is not a number makes
                    // parseDouble throw NumberFormatException.
                    double lowBatteryLevel = Double.parseDouble(prefs.getString(a(R.string.pref_key_batteryLowLevel), "3.3"));

                    diveDb.open();

                    int numDive = diveDb.getMaxDiveNumber(computerKey); // Get the last dive of the desired computer
                    // A negative number, or no dive with that number, leaves every last-dive view
                    // as the layout set it.
                    if (numDive >= 0)
                    {
                        Dive dive = diveDb.getDiveByNumber(numDive, computerKey);
                        if (dive != null)
                        {
                            TextView diveDepth = (TextView) b().findViewById(R.id.dive_depth);
                            diveDepth.setText(String.format(Locale.getDefault(), "%d", dive.depth));

                            String depthUnit = DiveDataHelper.getDepthUnit(dive);
                            TextView diveDepthUnit = (TextView) b().findViewById(R.id.dive_unit);
                            diveDepthUnit.setText(depthUnit);

                            TextView diveDuration = (TextView) b().findViewById(R.id.dive_divetime);
                            diveDuration.setText(String.format(Locale.getDefault(), "%d", dive.diveTime));

                            TextView diveNumber = (TextView) b().findViewById(R.id.dive_number);
                            diveNumber.setText(String.format(Locale.getDefault(), "%d", dive.number));

                            TextView diveDate = (TextView) b().findViewById(R.id.dive_date);
                            diveDate.setText(DateFormatter.formatDate(dive.date));

                            TextView diveTime = (TextView) b().findViewById(R.id.dive_time);
                            diveTime.setText(DateFormatter.formatTime(dive.date));

                            // The battery value is joined to the voltage unit string with a single
                            // space, with no rounding applied.
                            String battery = String.valueOf(dive.lastIntBatt) + " " + a(R.string.voltage_unit);
                            TextView diveVoltage = (TextView) b().findViewById(R.id.dive_battery);
                            diveVoltage.setText(battery);

                            if (O2CellsStatusApplication.isColorEnabled())
                            {
                                // The level from DiveDataHelper.getBatteryLevel goes through
                                // statusColor, and the same colour tints both the icon and the
                                // voltage text.
                                int batteryStatus = DiveDataHelper.getBatteryLevel(dive, lowBatteryLevel);

                                ImageView statusImageView = (ImageView) b().findViewById(R.id.dive_batteryIcon);
                                statusImageView.setColorFilter(statusColor(batteryStatus));
                                diveVoltage.setTextColor(statusColor(batteryStatus));
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void p()
    {
        super.p();
        b().unregisterReceiver(syncFinishedReceiver);
    }

    @Override
    public void r()
    {
        super.r();
        cellDb.close();
        diveDb.close();
    }

    /**
     * setElevation takes pixels, not dp, so 25 and 6 are raw pixel values on every screen density.
     */
    @SuppressWarnings("deprecation")
    private void applyCardElevation(View view, int elevation)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            view.setElevation(elevation);
            // translationZ is reset to 0 so the state list animator loaded from
            // surface_push_effect starts from the base elevation.
            view.setTranslationZ(0.0f);
            view.setStateListAnimator(AnimatorInflater.loadStateListAnimator(b(), R.drawable.surface_push_effect));
        }
    }

    /**
     * Maps a status to a colour: 1 is warning, 2 is error and any other value, 0 or negative
     * included, is the primary text colour.
     */
    private int statusColor(int status)
    {
        int colorId;
        switch (status)
        {
            case 1:
                colorId = R.color.accent_warning;
                break;

            case 2:
                colorId = R.color.accent_error;
                break;

            default:
                colorId = R.color.text_primary_color;
                break;
        }

            // colorId first holds a resource id and is then overwritten with the resolved colour
            // value, which is what gets returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                colorId = c().getColor(colorId, b().getTheme());
            else
                colorId = c().getColor(colorId);

        return colorId;
    }
}
