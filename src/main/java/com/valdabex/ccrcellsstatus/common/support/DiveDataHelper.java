package com.valdabex.ccrcellsstatus.common.support;

import android.text.TextUtils;
import android.util.Log;

import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;
import com.valdabex.ccrcellsstatus.common.model.PairPpo2MvValue;
import com.valdabex.ccrcellsstatus.divelog2.DiveLog;
import com.valdabex.ccrcellsstatus.divelog2.DiveSample;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.apache.commons.math3.stat.regression.SimpleRegression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helper class to fill a Dive from a dive log and to read data back from it
 */
public final class DiveDataHelper {

  /**
   * Fills dive from diveLog. Samples whose ppo2, cell1Mv and depthMeters are all zero
   * are skipped. Only samples with circuitMode 0 feed the per-ppO2 entries and, when multi is
   * set, the per-cell regressions. Without multi the origin and slope fields are left as they
   * were.
   */
  public static void populateDive(Dive dive, DiveLog diveLog, String computer, boolean multi) {
    final SimpleRegression regC1 = new SimpleRegression(false);
    final SimpleRegression regC2 = new SimpleRegression(false);
    final SimpleRegression regC3 = new SimpleRegression(false);
    final Map<Double, PairPpo2MvValue> pairPPO2 = new HashMap<>();

    if (!TextUtils.isEmpty(computer)) dive.computer = computer;
    dive.versionFw = diveLog.header.firmwareVersion;
    dive.selectiveImport = diveLog.mode;
    // Starting at the maximum lets the first kept sample set the minimum. If no sample is kept,
    // Integer.MAX_VALUE and Double.MAX_VALUE end up stored in the dive.
    int tempMin = Integer.MAX_VALUE;
    double lastMinBatt = Double.MAX_VALUE;

    for (final DiveSample diveSample : diveLog.samples) {
      if (diveSample.ppo2 != 0 || diveSample.cell1Mv != 0 || diveSample.depthMeters != 0) {
        final double ppo2 = diveSample.ppo2;
        // temp takes the minimum of temperature, and lastMinBatt takes the
        // minimum of batteryVoltage.
        tempMin = Math.min(diveSample.temperature, tempMin);
        lastMinBatt = Math.min(diveSample.batteryVoltage, lastMinBatt);

        if (diveSample.circuitMode == 0) {
          // accumulate the enabled cells' values for this ppO2
          final PairPpo2MvValue pPO2;
          // Only samples with exactly the same ppO2 double share an entry, so 1.2 and 1.2000001
          // stay separate.
          if (pairPPO2.get(ppo2) == null)
            pPO2 = new PairPpo2MvValue(ppo2);
          else
            pPO2 = pairPPO2.get(ppo2);

          // Cell 1 reads cell1Mv, cell 2 reads cell2Mv and cell 3 reads cell3Mv.
          // buildPpo2Series uses the same mapping.
          if (diveLog.details.cell1Enabled) pPO2.addSample(1, diveSample.cell1Mv);
          if (diveLog.details.cell2Enabled) pPO2.addSample(2, diveSample.cell2Mv);
          if (diveLog.details.cell3Enabled) pPO2.addSample(3, diveSample.cell3Mv);
          pairPPO2.put(ppo2, pPO2);
        }

        if (multi && diveSample.circuitMode == 0) {
          // feed the regression of each enabled cell
          if (diveLog.details.cell1Enabled) regC1.addData(ppo2, diveSample.cell1Mv);
          if (diveLog.details.cell2Enabled) regC2.addData(ppo2, diveSample.cell2Mv);
          if (diveLog.details.cell3Enabled) regC3.addData(ppo2, diveSample.cell3Mv);
        }
      }
    }

    // static information for the dive
    dive.number = diveLog.header.diveNumber;
    // The header holds seconds. 1000L makes the product a long even if the field is an int.
    dive.date = new Date(diveLog.header.startTimeSeconds * 1000L);
    dive.diveTime = diveLog.details.durationSeconds;
    dive.depth = diveLog.details.maxDepth;
    dive.cns = diveLog.details.cns;
    dive.cell1Status = diveLog.details.cell1Enabled;
    dive.cell2Status = diveLog.details.cell2Enabled;
    dive.cell3Status = diveLog.details.cell3Enabled;
    dive.lastIntBatt = diveLog.details.batteryVoltage;
    dive.lastMinBatt = lastMinBatt;
    dive.unitSystem = diveLog.header.unitSystem;
    dive.temp = tempMin;
    if (multi) {
      // fill the origin and the slope of the regression for each cell
      dive.originCell1 = regC1.getIntercept();
      dive.slopeCell1 = regC1.getSlope();
      dive.originCell2 = regC2.getIntercept();
      dive.slopeCell2 = regC2.getSlope();
      dive.originCell3 = regC3.getIntercept();
      dive.slopeCell3 = regC3.getSlope();
    }
    // Entries are sorted by setpoint and those with all-zero averages are dropped.
    dive.pairPpo2Mv = joinPpo2Entries(pairPPO2.values());
    dive.profile = diveLog; // keep the raw profile attached
  }

  /**
   * Build, for each ppO2 value of the dive profile, the statistics of the selected cell's values
   *
   * @param dive         the dive to read the profile from
   * @param versionStats the cell to use (0 = none, 1 = Cell #1, 2 = Cell #2, 3 = Cell #3)
   * @return the data set, empty if nothing can be computed
   */
  public static TreeMap<Double, SummaryStatistics> buildPpo2Series(Dive dive, DiveRecord versionStats) {
    // Samples are grouped by ppo2, with zero values skipped, and the TreeMap keeps the ppO2
    // keys ascending. A version outside 1 to 3 still adds an empty entry for each ppO2.
    final TreeMap<Double, SummaryStatistics> mvValues = new TreeMap<>();
    if (dive == null || dive.profile == null || dive.profile.samples == null || dive.profile.samples.size() == 0 || versionStats == null || versionStats.position == 0)
      return mvValues;

    final List<DiveSample> samples = dive.profile.samples;
    Log.d("DiveDataHelper", "buildPPO2Series - start to compute : " + samples.size());
    SummaryStatistics value;
    for (final DiveSample sample : samples) {
      if (sample.ppo2 != 0) {
        if (mvValues.containsKey(sample.ppo2))
          value = mvValues.get(sample.ppo2);
        else
          value = new SummaryStatistics();

        switch (versionStats.position) {
          case 1:
            value.addValue(sample.cell1Mv);
            break;
          case 2:
            value.addValue(sample.cell2Mv);
            break;
          case 3:
            value.addValue(sample.cell3Mv);
            break;
        }
        mvValues.put(sample.ppo2, value);
      }
    }
    Log.d("DiveDataHelper", "buildPPO2Series - nb ppO2 detected : " + mvValues.size());
    return mvValues;
  }

  /**
   * Return the depth unit symbol that will be used (m or ft)
   *
   * @param dive the dive
   * @return the unit
   */
  public static String getDepthUnit(Dive dive) {
    final String unit;
    if (dive == null)
      unit = "N/A";
    else
      switch (dive.unitSystem) {
        // Any unitSystem other than 0 or 1 gives N/A, the same as a null dive.
        case 0: // metric
          unit = "m";
          break;
        case 1: // imperial
          unit = "ft";
          break;
        default:
          unit = "N/A";
      }
    return unit;
  }

  /**
   * Return the temperature unit symbol that will be used (°C or °F)
   *
   * @param dive the dive
   * @return the unit
   */
  public static String getTemperatureUnit(Dive dive) {
    final String unit;
    if (dive == null)
      unit = "°";
    else
      switch (dive.unitSystem) {
        case 0: // metric
          unit = "°C";
          break;
        case 1: // imperial
          unit = "°F";
          break;
        default:
          unit = "°";
      }
    return unit;
  }

  /**
   * Get a battery spot number representing the dive
   *
   * @param dive the dive to get the info from
   * @param lowBatteryLevel the low battery level
   * @return 2 if lowBatteryLevel is above lastIntBatt, 1 if above lastMinBatt, else 0
   */
  public static int getBatteryLevel(Dive dive, double lowBatteryLevel) {
    // Comparisons are strict: a level equal to lastIntBatt gives 1 if it is above lastMinBatt,
    // otherwise 0.
    int colorLevel = 0;
    if (dive != null) {
      if (dive.lastIntBatt < lowBatteryLevel) colorLevel = 2;
      else if (dive.lastMinBatt < lowBatteryLevel) colorLevel = 1;
    }
    return colorLevel;
  }

  /**
   * Build the saved list of PPO2/MV from a values set
   *
   * @return a string representing the PPO2/MV points along the axis
   */
  private static String joinPpo2Entries(final Collection<PairPpo2MvValue> entries) {
    final List<PairPpo2MvValue> list = new ArrayList<>(entries);
    Collections.sort(list, new Comparator<PairPpo2MvValue>() {
      @Override
      public int compare(PairPpo2MvValue lhs, PairPpo2MvValue rhs) {
        return Double.compare(lhs.setpoint, rhs.setpoint);
      }
    });
    final StringBuilder sb = new StringBuilder();
    for (final PairPpo2MvValue entry : list) {
      // An entry whose three cell averages are all zero is left out, so a setpoint seen only with
      // disabled cells yields no point.
      final boolean isEmpty = entry.getAverage(1) == 0 && entry.getAverage(2) == 0 && entry.getAverage(3) == 0;
      if (!isEmpty) {
        // Points are separated by colons with no leading or trailing separator. No entries gives
        // an empty string.
        if (sb.length() != 0) sb.append(":");
        sb.append(entry.formatValue());
      }
    }
    return sb.toString();
  }
}
