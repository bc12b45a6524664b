/*
 * Shows one stored dive: it loads the dive by id into currentDive, fills a summary header, builds
 * a line chart of its profile through DiveChartHelper, and fills eleven readout TextViews from the
 * profile sample that a(n) points at. w() blanks those readouts. The share menu item draws the
 * launcher icon, a snapshot of the on-screen chart and a header line onto a JPEG and offers it
 * through an ACTION_SEND chooser. The datasource opened in b(Bundle) is closed in r(). The view
 * method must have run with a non-null dive before a(n) or w() are called, since only it assigns
 * the readout fields.
 */
package com.valdabex.ccrcellsstatus.divelog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.j;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdabex.ccrcellsstatus.O2CellsStatusApplication;
import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.support.AnalyticsTracker;
import com.valdabex.ccrcellsstatus.common.support.DateFormatter;
import com.valdabex.ccrcellsstatus.common.support.DiveDataHelper;
import com.valdabex.ccrcellsstatus.divelog2.DiveSample;
import com.github.mikephil.charting.c.g;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.d.n;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

/**
 * A fragment representing a single Dive detail screen. This fragment is either
 * contained in a {@link DiveListActivity} in two-pane mode or a
 * {@link DiveDetailActivity}.
 */
public final class DiveDetailFragment extends j implements com.github.mikephil.charting.h.d
{

    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * DiveDetailActivity uses this as the fallback id when its intent carries none, and still puts
     * it in the arguments, so b(Bundle) passes it to getDiveById.
     */
    public static final long NO_SELECTED_DIVE = -1;
    private static final String LOG_ID = "DiveDetailFragment";
    /**
     * Set only in b(Bundle) when ARG_ITEM_ID is present; while it is null the view method skips
     * the summary, the readouts and the chart.
     */
    private Dive currentDive;
    /**
     * These readouts are assigned only in the view method when currentDive is non-null; a(n) and
     * w() write to them.
     */
    private TextView depthText;
    private TextView timeText;
    private TextView stopDepthText;
    private TextView stopTimeText;
    private TextView pp02Cell1Text;
    private TextView pp02Cell2Text;
    private TextView pp02Cell3Text;
    private TextView circuitModeText;
    private TextView gasText;
    private TextView ndlText;
    private TextView ttsText;

    /**
     * Opened in b(Bundle) and closed in r().
     */
    private DiveDatasource diveDataSource;
    private DiveChartHelper chartHelper;
    /**
     * With US symbols the decimal separator is always a dot, e.g. 1.2 prints as "1.20"; because
     * the integer digit is optional, zero prints as ".00".
     */
    private DecimalFormat pp02Format;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DiveDetailFragment()
    {
    }

    @Override
    public final void b(final Bundle savedInstanceState)
    {


        super.b(savedInstanceState);

        diveDataSource = new DiveDatasource(b());
        pp02Format = new DecimalFormat("#.00");
        pp02Format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));

        // Without ARG_ITEM_ID both currentDive and chartHelper stay null.
        if (i_2.containsKey(ARG_ITEM_ID))
        {

            currentDive = diveDataSource.getDiveById(i_2.getLong(ARG_ITEM_ID));
            // Created together with currentDive, so chartHelper is non-null whenever currentDive
            // is; the view method relies on this when it builds the chart.
            chartHelper = new DiveChartHelper(b(), currentDive, this);
        }
        g();
    }

    @Override
    public final void a(final Menu menu, final MenuInflater inflater)
    {
        // The menu's R.id.share item is handled in a(MenuItem).
        inflater.inflate(R.menu.fragment_dive_detail, menu);

        super.a(menu, inflater);
    }

    @Override
    public final boolean a(final MenuItem item)
    {
        // Only R.id.share returns true; any other id returns false without reaching super.
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.share:
                shareDive();
                handled = true;
                break;

        }

        return handled;
    }

    /**
     * Replaced on every share; it is dismissed either inside the runnable or in the catch below.
     */
    ProgressDialog mProgressDialog;

    private void shareDive()
    {
        Log.v(LOG_ID, "shareDive - start");

        mProgressDialog = new ProgressDialog(b());
        mProgressDialog.setMessage("Building image...");
        mProgressDialog.setTitle("Building image");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();

        // run() draws the graph's views, so it runs at once on the UI thread, the menu's thread,
        // and its exceptions reach this catch.
        try
        {
            // Create file
            b().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Returns an empty string on every failure path, which the isEmpty check below
                    // turns into no share at all.
                    String externalFileName = generateSharingImage();
                    Log.d(LOG_ID, "shareDive - generate file : " + externalFileName);
                    // The dialog is dismissed before the chooser opens, whether or not an image
                    // was produced.
                    if (mProgressDialog != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    if (!TextUtils.isEmpty(externalFileName))
                    {
                        final Uri imageUri = Uri.fromFile(new File(externalFileName));

                        if (imageUri != null)
                        {
                            Log.v(LOG_ID, "shareDive - start share intent");

                            final Intent share = new Intent();
                            share.setAction(Intent.ACTION_SEND);
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            share.setType("image/jpeg");
                            share.putExtra(Intent.EXTRA_STREAM, imageUri);
                            a(Intent.createChooser(share, "Choose an app"));
                        }
                        else
                        {
                            Log.w(LOG_ID, "shareDive - can't get the URI of the generated file");
                        }
                    }
                }
            });
        }
        catch (final Throwable t)
        {
            // Any throwable only logs and dismisses the dialog, so no share intent is sent.
            Log.w(LOG_ID,"shareDive - Error during create image, cancel progress if required the cell");
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    final String generateSharingImage()
    {
        // Stays empty unless the JPEG write below is reached.
        String externalFile = "";
        try
        {
            if (J == null) {

                Log.v(LOG_ID, "generateSharingImage - can't get global view.");
            } else {


                // Same FrameLayout that the view method filled with the chart, so the snapshot is
                // the chart as currently drawn.
                final FrameLayout diveGraphView = (FrameLayout) J
                        .findViewById(R.id.dive_detail_graph);

                if (diveGraphView == null)
                {
                    Log.v(LOG_ID, "generateSharingImage - can't get graph view to generate image.");
                }
                else
                {
                    Log.v(LOG_ID, "generateSharingImage - graph size (" + diveGraphView.getWidth()
                            + "x" + diveGraphView.getHeight() + ")");

                    // Layout on this 1300x1080 canvas: icon at (5,5), graph scaled to 1287x864 at
                    // (5,205), so it ends at x 1292 and y 1069, leaving 8 px right and 11 px
                    // below.
                    int width = 1300;
                    int height = 1080;
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    // A new ARGB_8888 bitmap starts transparent and JPEG keeps no alpha, so an
                    // explicit white fill sets the background.
                    canvas.drawColor(Color.WHITE);
                    Paint paint = new Paint();
                    paint.setTextSize(45);

                    Bitmap icon = BitmapFactory.decodeResource(c(), R.drawable.ic_launcher);
                    Log.v(LOG_ID, "generateSharingImage - icon size (" + icon.getWidth() + "x"
                            + icon.getHeight() + ")");

                    canvas.drawBitmap(icon, 5, 5, paint);

                    // The drawing cache has to be enabled and built before getDrawingCache can
                    // supply the graph's pixels.
                    diveGraphView.setDrawingCacheEnabled(true);
                    diveGraphView.buildDrawingCache();

                    // resizing
                    final Bitmap graphImage = Bitmap.createScaledBitmap(diveGraphView.getDrawingCache(),
                            1287, 864, false);

                    canvas.drawBitmap(graphImage, 5,  205, paint);

                    // Turned off only after the scaled copy has been drawn onto the canvas.
                    diveGraphView.setDrawingCacheEnabled(false);

                    String date = DateFormatter.formatDate(currentDive.date);
                    String time = DateFormatter.formatTime(currentDive.date);
                    // The %d conversions need depth, diveTime and temp to be integral; e.g. 42,
                    // "m", 55 and 12 give "... 42 m / 55 min (12°)".
                    String headerText = String.format(Locale.getDefault(),
                            "%s - %s   %d %s / %d min (%d°)", date, time,
                            currentDive.depth, DiveDataHelper.getDepthUnit(currentDive),
                            currentDive.diveTime, currentDive.temp);

                    // Header baseline at (180,90), to the right of the icon drawn at (5,5).
                    canvas.drawText(headerText, 180, 90, paint);
                    // The footer uses a smaller italic face; its baseline sits at (970,1045), that
                    // is width - 330 and height - 35.
                    paint.setTextSize(30);
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
                    canvas.drawText("www.divelog-app.example", width - 330, height - 35, paint);

                    final File tmpDir = new File(b().getExternalFilesDir(null), "/tmp/");
                    // mkdirs returns false when the directory already exists, so a logged false on
                    // a repeat share is not an error.
                    boolean dirCreated = tmpDir.mkdirs();
                    Log.d(LOG_ID, "generateSharingImage - create directory : " + dirCreated);

                    // Every share writes the same file, overwriting the previous image.
                    String fullPath = tmpDir + "/share.jpeg";
                    externalFile = fullPath;

                    FileOutputStream fos = new FileOutputStream(fullPath);
                    // JPEG at quality 70, written straight to the stream.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    fos.close();
                }
            }
        }
        catch (final IOException e)
        {
            Log.w(LOG_ID, "generateSharingImage - Error in file creation");
            AnalyticsTracker.logException(e);
        }

        return externalFile;
    }

    @Override
    public final View a(final LayoutInflater inflater, final ViewGroup container)
    {
        final View rootView = inflater.inflate(R.layout.fragment_dive_detail, container, false);
        // With no dive the bare inflated layout is returned, and the readout fields stay
        // unassigned.
        if (currentDive != null) {
            // The summary is filled only when the layout contains dive_detail_summary, while the
            // readouts and chart are set up either way.
            if (rootView.findViewById(R.id.dive_detail_summary) != null) {


                final DiveDetailViewHolder holder = new DiveDetailViewHolder();

                holder.divenumber = (TextView) rootView
                        .findViewById(R.id.divelistitem_divenumber);
                holder.date = (TextView) rootView.findViewById(R.id.divelistitem_date);
                holder.time = (TextView) rootView.findViewById(R.id.divelistitem_time);
                holder.depth = (TextView) rootView.findViewById(R.id.divelistitem_depth);
                holder.divetime = (TextView) rootView.findViewById(R.id.divelistitem_divetime);
                holder.divetimeUnit = (TextView) rootView.findViewById(R.id.divelistitem_divetime_unit);

                holder.temperature = (TextView) rootView.findViewById(R.id.divelistitem_temp);
                holder.batteryIcon = (ImageView) rootView
                        .findViewById(R.id.divelistitem_batteryIcon);
                holder.battery = (TextView) rootView.findViewById(R.id.divelistitem_battery);

                // The low-battery threshold is stored as a string, default "3.3", and parsed with
                // parseDouble, which throws on a non-numeric value.
                final String batteryLowStr = PreferenceManager
                        .getDefaultSharedPreferences(b())
                        .getString(
                                b().getString(R.string.pref_key_batteryLowLevel), "3.3");

                final Dive dive = currentDive;
                final double lowLevel = Double.parseDouble(batteryLowStr);

                holder.divenumber.setText(String.valueOf(dive.number));

                final Date date = dive.date;
                final String dayStr = DateFormatter.formatDate(date);
                final String hourStr = DateFormatter.formatTime(date);
                holder.date.setText(dayStr);
                holder.time.setText(hourStr);

                holder.depth.setText(String.valueOf(dive.depth) + " " + DiveDataHelper.getDepthUnit(dive));
                holder.divetime.setText(String.valueOf(dive.diveTime));

                holder.divetimeUnit.setText("min");

                final int temp = dive.temp;
                final String tempUnit = DiveDataHelper.getTemperatureUnit(dive);
                holder.temperature.setText(String.valueOf(temp) + " " + tempUnit);


                // Without status colours the battery views keep the colours from the layout.
                if (O2CellsStatusApplication.isStatusColorEnabled()) {

                    // The level from getBatteryLevel picks the colour through getStatusColor.
                    final int batteryColor = getStatusColor(DiveDataHelper.getBatteryLevel(dive, lowLevel));
                    holder.batteryIcon.setColorFilter(batteryColor);
                    holder.battery.setTextColor(batteryColor);
                }
                // The battery voltage and the voltage_unit string are joined with no space between
                // them.
                holder.battery
                        .setText(String.format("%s%s",
                                String.valueOf(dive.lastIntBatt),
                                b().getString(R.string.voltage_unit)));

            }
            depthText = (TextView) rootView.findViewById(R.id.petrel_depth);
            timeText = (TextView) rootView.findViewById(R.id.petrel_time);
            stopTimeText = (TextView) rootView.findViewById(R.id.petrel_time_stop);
            stopDepthText = (TextView) rootView.findViewById(R.id.petrel_depth_stop);
            pp02Cell1Text = (TextView) rootView.findViewById(R.id.petrel_pp02_cell1);
            pp02Cell2Text = (TextView) rootView.findViewById(R.id.petrel_pp02_cell2);
            pp02Cell3Text = (TextView) rootView.findViewById(R.id.petrel_pp02_cell3);
            circuitModeText = (TextView) rootView.findViewById(R.id.petrel_circuitmode);
            gasText = (TextView) rootView.findViewById(R.id.petrel_gaz);
            ndlText = (TextView) rootView.findViewById(R.id.petrel_ndl);
            ttsText = (TextView) rootView.findViewById(R.id.petrel_tts);

            final FrameLayout detailContainer = (FrameLayout) rootView.findViewById(R.id.dive_detail_graph);
            // Emptying the container first leaves the new chart as its only child, and that is the
            // view the share image captures.
            detailContainer.removeAllViews();

            // Build the dive profile chart.
            final DiveChartHelper helper = chartHelper;
            // chartHelper is non-null here because it was created together with currentDive.
            final LineChart chart = new LineChart(helper.activity);
            chart.setDescription("");
            chart.setTouchEnabled(true);
            chart.setDragEnabled(true);
            chart.setScaleEnabled(true);
            chart.setPinchZoom(true);
            chart.setData(helper.buildChartData());
            chart.t();

            final g leftAxis = chart.getAxisLeft();
            leftAxis.a(false);
            leftAxis.a(0.0F);
            leftAxis.a(leftAxis.c = helper.activity.getResources().getColor(R.color.dark_green));

            final g rightAxis = chart.getAxisRight();
            rightAxis.n();
            rightAxis.a();
            rightAxis.a(rightAxis.c = helper.activity.getResources().getColor(R.color.accent_warning));

            // Selection goes to the helper's listener; this fragment was handed to the helper in
            // its constructor.
            chart.setOnChartValueSelectedListener(helper.valueSelectedListener);
            detailContainer.addView(chart);
        }
        return rootView;
    }

    @Override
    public final void r()
    {
        super.r();

        // The datasource is closed after super.r() has returned.
        diveDataSource.close();
    }

    @Override
    public final void a(final n entry)
    {
        // The profile index is entry.e minus one: entry.e of 1 reads sample 0, and 0 gives -1,
        // which is ignored, as is any index at or past the sample count.
        final int pos = entry.e - 1;
        if (pos >= 0) {
            if (pos < currentDive.profile.samples.size()) {

                final DiveSample sample = currentDive.profile.samples.get(entry.e - 1);
                depthText.setText(String.format(Locale.US, "%.1f", sample.depthMeters));
                // Seconds are shown as minutes; when timeSeconds is integral the division
                // truncates, so 125 s shows 2.
                timeText.setText(String.valueOf(sample.timeSeconds/60));
                String stopTimeStr = "";
                // A null or zero stop time shows blank, the same way as stopDepth below.
                if (sample.stopTime != null && sample.stopTime != 0) {
                    stopTimeStr = String.valueOf(sample.stopTime);
                }
                stopTimeText.setText(stopTimeStr);
                String stopDepthStr = "";
                if (sample.stopDepth != null && sample.stopDepth != 0) {
                    stopDepthStr = String.valueOf(sample.stopDepth);
                }
                stopDepthText.setText(stopDepthStr);
                // Each cell uses its own dive-level status and slope with this sample's
                // millivolts.
                pp02Cell1Text.setText(formatPp02(currentDive.cell1Status, sample.cell1Mv, currentDive.slopeCell1));
                pp02Cell2Text.setText(formatPp02(currentDive.cell2Status, sample.cell2Mv, currentDive.slopeCell2));
                pp02Cell3Text.setText(formatPp02(currentDive.cell3Status, sample.cell3Mv, currentDive.slopeCell3));
                // 0 shows CC and any other value shows OC.
                circuitModeText.setText(sample.circuitMode == 0 ? "CC" : "OC");
                gasText.setText(
                        String.format(Locale.US, "%02d / %02d", sample.o2Percent, sample.hePercent));

                ndlText.setText(
                        String.valueOf(
                                sample.ndl==null?0:sample.ndl)
                );
                ttsText.setText(String.valueOf(sample.timeToSurface));
                // ppo2 is only logged, not displayed.
                Log.d("   -> PP02", String.valueOf(sample.ppo2));
            }
        }
    }

    /**
     * The cell's millivolts are divided by its slope, e.g. 48 / 40.0 = 1.2 prints "1.20"; a
     * disabled cell or a zero slope gives 0, which prints ".00" and avoids dividing by zero.
     */
    private String formatPp02(final boolean cellEnabled, final int rawMv, final double slope) {
        double pp2Val = 0d;
        if (cellEnabled && slope != 0d) {
            pp2Val = rawMv / slope;
        }
        return pp02Format.format(pp2Val);
    }

    @Override
    public final void w()
    {
        // All eleven readout fields are reset together to the same emptyReadout() value.
        depthText.setText(emptyReadout());
        timeText.setText(emptyReadout());
        stopTimeText.setText(emptyReadout());
        stopDepthText.setText(emptyReadout());
        pp02Cell1Text.setText(emptyReadout());
        pp02Cell2Text.setText(emptyReadout());
        pp02Cell3Text.setText(emptyReadout());
        circuitModeText.setText(emptyReadout());
        gasText.setText(emptyReadout());
        ndlText.setText(emptyReadout());
        ttsText.setText(emptyReadout());
    }

    /**
     * The text of an empty readout: blank, as the stop fields show when there is no stop.
     */
    private static String emptyReadout()
    {
        return "";
    }

    /**
     * Maps level 0, 1 and 2 to the ok, warning and error colours; any other level falls back to
     * the primary text colour.
     */
    private int getStatusColor(final int level)
    {
        final int color;
        switch (level)
        {
            case 0:
                color = b().getResources().getColor(R.color.accent_ok);
                break;

            case 1:
                color = b().getResources().getColor(R.color.accent_warning);
                break;

            case 2:
                color = b().getResources().getColor(R.color.accent_error);
                break;

            default:
                color = b().getResources().getColor(R.color.text_primary_color);
                break;
        }
        return color;
    }


    /**
     * Holds the summary views only while the view method binds them once; it is not stored
     * anywhere.
     */
    static final class DiveDetailViewHolder {
        TextView divenumber;
        TextView date;
        TextView time;
        TextView depth;
        TextView divetime;
        TextView divetimeUnit;
        TextView temperature;
        TextView battery;
        ImageView batteryIcon;
    }
}
