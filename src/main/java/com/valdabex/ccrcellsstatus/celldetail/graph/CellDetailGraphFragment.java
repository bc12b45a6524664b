/*
 * Shows one cell's record for one dive: header text with dive number, date, time, depth, dive time
 * and temperature, an install icon, a warning icon, a slope text, and a combined candle and line
 * chart. The class gets two ids in b and builds two repositories there, binds every view field in
 * a, and in o opens both repositories, loads the cell record and the dive, and posts all view
 * updates to the UI thread; p closes the repositories again. The calls must come in the order b,
 * a, o: o uses the repositories from b and the views from a.
 */
package com.valdabex.ccrcellsstatus.celldetail.graph;

import android.animation.AnimatorInflater;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.j;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdabex.ccrcellsstatus.O2CellsStatusApplication;
import com.valdabex.ccrcellsstatus.common.database.CellRepository;
import com.valdabex.ccrcellsstatus.common.database.DiveDatasource;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;
import com.valdabex.ccrcellsstatus.common.model.PairPpo2MvValue;
import com.valdabex.ccrcellsstatus.common.support.DateFormatter;
import com.valdabex.ccrcellsstatus.common.support.DiveDataHelper;
import com.valdabex.ccrcellsstatus.celldetail.chart.ChartSettings;
import com.valdabex.ccrcellsstatus.celldetail.chart.GraphParams;
import com.valdabex.ccrcellsstatus.celldetail.chart.InstallClickListener;
import com.valdabex.ccrcellsstatus.celldetail.chart.SeriesBuilder;
import com.valdabex.ccrcellsstatus.R;
import com.github.mikephil.charting.c.f;
import com.github.mikephil.charting.c.g;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.d.h;
import com.github.mikephil.charting.d.i;
import com.github.mikephil.charting.d.l;
import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.d.p;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

public final class CellDetailGraphFragment extends j {

  // Data details
  private TextView diveNumberView;
  private TextView dateView;
  private TextView timeView;
  private TextView depthView;
  private TextView diveTimeView;
  private TextView tempView;
  private TextView calibrateVoltageView;

  // Install date view
  private ImageView installStartView;

  // Warning vault view
  private ImageView warningVaultView;

  // Graph view
  private CombinedChart chart;

  // Data repositories
  private DiveDatasource diveRepository;
  private CellRepository cellRepository;

  /**
   * Both ids stay at -1 until b reads them from i_2, and o later uses them as lookup keys.
   */
  private long cellId = -1;
  private long diveId = -1;

  @Override
  public void b(Bundle savedInstanceState) {
    super.b(savedInstanceState);

    cellId = i_2.getLong("cell_number_key");
    diveId = i_2.getLong("dive_number_key");

    // The repositories are only built here; queries work only between the open calls in o and the
    // close calls in p.
    cellRepository = new CellRepository(b());
    diveRepository = new DiveDatasource(b());
  }

  /**
   * Each view field assigned here is later written in the runnable posted by o, so o must not run
   * before this method.
   */
  @Override
  public View a(LayoutInflater inflater, ViewGroup container) {
    //Layout inflation
    View view = inflater.inflate(R.layout.fragment_celldetail_graph, container, false);

    // Assigning views
    chart = (CombinedChart) view.findViewById(R.id.graphdetail_graph);

    diveNumberView = (TextView) view.findViewById(R.id.graphdetail_divenumber);
    dateView = (TextView) view.findViewById(R.id.graphdetail_date);
    depthView = (TextView) view.findViewById(R.id.graphdetail_depth);
    timeView = (TextView) view.findViewById(R.id.graphdetail_time);
    diveTimeView = (TextView) view.findViewById(R.id.graphdetail_divetime);
    tempView = (TextView) view.findViewById(R.id.graphdetail_temp);

    installStartView = (ImageView) view.findViewById(R.id.graphdetail_installStart);
    calibrateVoltageView = (TextView) view.findViewById(R.id.graphdetail_calibrateVoltage);
    warningVaultView = (ImageView) view.findViewById(R.id.graphdetail_warningVault);

    //Elevation of header
    if (b().getActionBar() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      LinearLayout header = (LinearLayout) view.findViewById(R.id.header);
      header.setElevation(24f);
    }

    //Style / animation
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      installStartView.setElevation(25f);
      installStartView.setTranslationZ(0f);
      installStartView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(b(), R.drawable.surface_push_effect));
    }
    // OK
    return view;
  }

  /**
   * The database reads run on the calling thread, and only the view updates are posted to the UI
   * thread. If either record is missing, nothing is posted: the views keep their inflated content
   * and no toast is shown.
   */
  @Override
  public void o() {
    super.o();

    //Open DB
    cellRepository.open();
    diveRepository.open();

    //Get data
    final DiveRecord cell = cellRepository.findById(cellId);
    final Dive dive = diveRepository.getDiveById(diveId);

    //Check data
    if(dive!=null && cell!=null) {
      b().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Pairs are separated by ':' and written as "(v1,v2,v3,v4)"
          final List<PairPpo2MvValue> pairs = new ArrayList<>();
          // Each ':'-separated token becomes one pair only if it matches the pattern below. Other
          // tokens, such as ones with negative numbers, spaces or fewer than four values, are
          // skipped without notice.
          Scanner scanner = new Scanner(dive.pairPpo2Mv);
          scanner.useDelimiter(":");
          while (scanner.hasNext()) {
            String pairText = scanner.next();
            // Accepts exactly four unsigned decimals in parentheses, so "(1.2,35,.98,40)" passes
            // and yields the doubles 1.2, 35, 0.98 and 40 in that order.
            if (pairText.matches("^\\((\\d*\\.?\\d+?,){3}\\d*\\.?\\d+\\)$")) {
              // Drops the outer parentheses, so the comma scanner sees only the four numbers.
              String values = pairText.substring(1, pairText.length() - 1);
              Scanner valueScanner = new Scanner(values);
              valueScanner.useDelimiter(",");
              pairs.add(new PairPpo2MvValue(Double.parseDouble(valueScanner.next()), Double.parseDouble(valueScanner.next()),
                  Double.parseDouble(valueScanner.next()), Double.parseDouble(valueScanner.next())));
              valueScanner.close();
            }
          }
          scanner.close();
          final boolean showWarning;

          // Data overview
          diveNumberView.setText(String.valueOf(dive.number));

          // Install Start
          if (cell.installDiveNumber == dive.number) {
            // The icon is hidden on the dive where the cell was installed. INVISIBLE still keeps
            // its space in the layout.
            installStartView.setVisibility(View.INVISIBLE);
          } else {
            installStartView.setVisibility(View.VISIBLE);
            // On any other dive the icon becomes clickable, and the listener gets both the cell
            // and the dive.
            installStartView.setOnClickListener(new InstallClickListener(b(), cell, dive));
          }

          //Dive date
          Date diveDate = dive.date;
          String shortDate = DateFormatter.formatDate(diveDate);
          String time = DateFormatter.formatTime(diveDate);
          dateView.setText(shortDate);
          timeView.setText(time);

          //Dive depth
          int diveDepth = dive.depth;
          String depthUnit = DiveDataHelper.getDepthUnit(dive);
          // Depth is an int shown with the dive's unit, for example "42 m" if the helper returns
          // "m".
          depthView.setText(String.format("%s %s", String.valueOf(diveDepth), depthUnit));

          //Dive time
          diveTimeView.setText(String.valueOf(dive.diveTime));

          //Dive temp
          int temperature = dive.temp;
          String tempUnit = DiveDataHelper.getTemperatureUnit(dive);
          // Temperature follows the same "value unit" format as depth, using the dive's
          // temperature unit.
          tempView.setText(String.format("%s %s", String.valueOf(temperature), tempUnit));

          //Slope voltage
          String voltageData;
          int slopeCell;
          boolean isOnError;
          // Position 2 or 3 selects that cell's slope and status. Any other position, including
          // unknown ones, falls back to cell 1.
          switch (cell.position) {
            case 2:
              // The cast to int truncates the slope, so 11.9 is shown as 11.
              slopeCell = (int) dive.slopeCell2;
              // A dive without data never counts as an error, whatever its status flag says. Only
              // a dive with data and a false status flag sets isOnError.
              isOnError = dive.hasData() && !dive.cell2Status;
              break;
            case 3:
              slopeCell = (int) dive.slopeCell3;
              isOnError = dive.hasData() && !dive.cell3Status;
              break;
            default:
              slopeCell = (int) dive.slopeCell1;
              isOnError = dive.hasData() && !dive.cell1Status;
              break;
          }
          // With slope 12 and cell slope 9.8 the text reads "12 (9cal.)".
          voltageData = String.valueOf(slopeCell);
          int calibrateVoltage = (int) cell.slope;
          voltageData += " (";
          voltageData += String.valueOf(calibrateVoltage);
          voltageData += "cal.)";
          calibrateVoltageView.setText(voltageData);

          // Warning vault view
          showWarning = O2CellsStatusApplication.isWarningEnabled();
          // The icon needs both the app-wide warning setting and an error on this cell. Otherwise
          // it is GONE, which frees its space, unlike the INVISIBLE install icon.
          if (showWarning && isOnError) {
            warningVaultView.setVisibility(View.VISIBLE);
          } else {
            warningVaultView.setVisibility(View.GONE);
          }

          //Building of the real graph
          chart.removeAllViews();
          // The parsed pairs only decide whether a chart is built at all. The plotted series come
          // from SeriesBuilder, which uses the dive and the cell record.
          if (pairs.size() > 0) {

            final GraphParams params = new GraphParams(b(), dive, cell);
            // The normalized flag is read once here and used both for the left-axis settings and
            // for building the series, so the axis and the data always use the same mode.
            final boolean isNormalized = new ChartSettings(b()).isNormalized();

            Log.d("GraphChandelerHelper", "buildGraph - Analyse dive : " + params.dive.number);
            chart.setDescription("");
            chart.setTouchEnabled(true);
            chart.setDragEnabled(true);
            chart.setScaleEnabled(true);
            chart.setPinchZoom(true);
            // With MPAndroidChart, value labels are drawn only while fewer than 30 values are
            // visible, so they appear only after zooming in.
            chart.setMaxVisibleValueCount(30);

            f xAxis = chart.getXAxis();
            xAxis.B = f.a_2.b;
            xAxis.w = 2;
            xAxis.a();

            g axisLeft = chart.getAxisLeft();
            axisLeft.a(true);
            // The assignment inside the argument stores the dark-green color in field c and also
            // passes that same color to a.
            axisLeft.a(axisLeft.c = params.context.getResources().getColor(R.color.dark_green));
            // The extra left-axis settings apply only in normalized mode.
            if (isNormalized) {
              axisLeft.u();
              axisLeft.a(2.0F);
            }

            g axisRight = chart.getAxisRight();
            axisRight.c();
            axisRight.a();
            axisRight.e();

            // Selecting a value on the chart calls the listener that GraphParams provides.
            chart.setOnChartValueSelectedListener(params.valueSelectedListener);

            // The normalized flag is set before the entry lists are read, so all three series use
            // the same mode.
            final SeriesBuilder seriesBuilder = new SeriesBuilder(params.dive, params.record).build(isNormalized);
            List candleEntries = seriesBuilder.candleEntries;
            List mvEntries = seriesBuilder.averageEntries;
            ArrayList<String> xValues = seriesBuilder.labels;
            List referenceEntries = seriesBuilder.referenceEntries;

            // Candle series
            Log.d("GraphChandelerHelper", "getData - Build Candle series : " + candleEntries.size());
            // The candle series takes the builder's candle entries. Its label names it as records
            // with a 95% interval.
            i candleSet = new i(candleEntries, "records (IC 95%)");
            candleSet.e(g.a_2.a);
            candleSet.c(params.context.getResources().getColor(R.color.Primary_indigo_500));
            candleSet.a(false);
            candleSet.a(params.context.getResources().getColor(R.color.accent));
            candleSet.l = com.github.mikephil.charting.j.f.a(1.0F);
            candleSet.m = 0.4F;

            // Measured series
            Log.d("GraphChandelerHelper", "getData - Build line series : " + mvEntries.size());
            // The measured series takes the builder's average entries.
            p mvSet = new p(mvEntries, "mv");
            mvSet.c(params.context.getResources().getColor(R.color.accent_warning));
            mvSet.a(true);
            mvSet.o = false;
            mvSet.a(1.5F);
            mvSet.a(params.context.getResources().getColor(R.color.accent));

            // Reference series
            Log.d("GraphChandelerHelper", "getData - Build theorical series : " + referenceEntries.size());
            // The reference series takes the builder's reference entries and uses dark green, the
            // same color as the left axis.
            p referenceSet = new p(referenceEntries, "reference");
            referenceSet.c(params.context.getResources().getColor(R.color.dark_green));
            referenceSet.a(false);
            referenceSet.o = false;
            referenceSet.a(1.25F);
            referenceSet.a(params.context.getResources().getColor(R.color.accent));

            h candleData = new h();
            candleData.a(candleSet);
            o lineData = new o();
            lineData.a(referenceSet);
            lineData.a(mvSet);
            // The builder's labels become the x values shared by the candle data and the line
            // data.
            l combinedData = new l(xValues);
            combinedData.a(candleData);
            combinedData.a(lineData);
            // Setting the data last means every axis and series setting above is already in place
            // when the chart gets its data.
            chart.setData(combinedData);

          } else {

            //No data
            Toast.makeText(b(), b().getString(R.string.toast_no_ppO2_data), Toast.LENGTH_SHORT).show();
          }
        }
      });
    }
  }

  /**
   * This closes the two repositories that o opened.
   */
  @Override
  public void p() {
    super.p();

    //Close DB
    cellRepository.close();
    diveRepository.close();
  }
}
