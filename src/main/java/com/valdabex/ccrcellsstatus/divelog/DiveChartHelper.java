/*
 * Turns a dive's profile samples into chart data with three series: depth, decompression stop and
 * temperature. fillSeriesEntries adds a zero point at each end of the samples and turns each
 * padded position into an entry whose x value is that index. buildChartData then styles each
 * series with colors from the activity's resources and pairs them with one time label per index.
 * Depths and stop depths are negated so the profile plots below zero.
 */
package com.valdabex.ccrcellsstatus.divelog;

import android.app.Activity;
import android.support.v4.app.k;

import com.valdabex.ccrcellsstatus.R;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.divelog2.DiveSample;
import com.github.mikephil.charting.c.g;
import com.github.mikephil.charting.d.n;
import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.d.p;
import com.github.mikephil.charting.j.f;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper to configure "DiveChart" and fill data.
 */
public final class DiveChartHelper {

    /**
     * Used only to look up color resources while the series are styled.
     */
    Activity activity;
    com.github.mikephil.charting.h.d valueSelectedListener;
    private Dive dive;

    public DiveChartHelper(k activity, Dive dive, com.github.mikephil.charting.h.d valueSelectedListener) {
        this.activity = activity;
        this.dive = dive;
        this.valueSelectedListener = valueSelectedListener;
    }

    /**
     * Reads dive.profile.samples directly, so the profile must be loaded first. With an empty
     * sample list, depth gets only its two zero points and the deco and temperature series stay
     * empty.
     */
    final o buildChartData() {

        final o data;
        ArrayList<n> depthVals = new ArrayList<>();
        ArrayList<n> decoVals = new ArrayList<>();
        ArrayList<n> tempVals = new ArrayList<>();
        List<DiveSample> samples = dive.profile.samples;

        // fill all series values
        fillSeriesEntries(samples, depthVals, decoVals, tempVals);

        // configure display of series
        final p depthSet;
        final p decoSet;
        final p tempSet;

        // Depth values
        depthSet= new p(depthVals, "Depth");
        final int depthColor = activity.getResources().getColor(R.color.dark_green);
        depthSet.c(depthColor);
        depthSet.p=true;
        depthSet.n = 0.1f;
        depthSet.q=false;
        depthSet.m=f.a(1f);
        depthSet.l = new ArrayList<>();
        depthSet.l.add(depthColor);
        depthSet.a(0.8f);
        depthSet.a(false);
        depthSet.e(g.a_2.a);
        depthSet.a(activity.getResources().getColor(R.color.accent));
        // Deco values
        decoSet = new p(decoVals, "Deco");
        final int decoColor = activity.getResources().getColor(R.color.accent_error);
        decoSet.c(decoColor);
        decoSet.v=true;
        decoSet.j(decoColor);
        decoSet.p=false;
        decoSet.q=false;
        decoSet.o=false;
        decoSet.a(false);
        decoSet.e(g.a_2.a);
        decoSet.a(activity.getResources().getColor(R.color.accent));
        // Temp values
        tempSet = new p(tempVals, "Temperature");
        tempSet.c(activity.getResources().getColor(R.color.accent_warning));
        tempSet.p=false;
        tempSet.q=false;
        tempSet.o=false;
        tempSet.a(false);
        tempSet.a(0.4f);
        tempSet.e(g.a_2.b);
        tempSet.a(activity.getResources().getColor(R.color.accent));

        // final label, empty at the zero points that fillSeriesEntries adds before and after
        ArrayList<String> labels = new ArrayList<>();
        // Labels must line up with the padded x indexes 0 to samples+1, so one blank label goes at
        // each end. For example, a sample at 125 seconds gives 125/60 = 2 and 125%60 = 5, shown as
        // 2'5"; seconds are not zero-padded.
        labels.add("");
        for (DiveSample sample : samples) {
            labels.add(sample.timeSeconds.intValue() / 60 + "'" + (sample.timeSeconds.intValue() % 60) + "\"");
        }
        labels.add("");

        // final values binding
        data = new o(labels);
        data.a(depthSet);
        data.a(decoSet);
        data.a(tempSet);
        return data;
    }

    /**
     * Appends to the three output lists in place; buildChartData passes them in empty.
     */
    private static void fillSeriesEntries(List<DiveSample> samples, ArrayList<n> depthVals, ArrayList<n> decoVals, ArrayList<n> tempVals) {
        // adjust size of series list to add entry at start and end
        int size = samples.size() + 2;
        ArrayList<Double> depthValues = new ArrayList<>(size);
        ArrayList<Integer> alarmValues = new ArrayList<>(size);
        ArrayList<Integer> tempValues = new ArrayList<>(size);

        // add start point
        depthValues.add(0d);
        alarmValues.add(0);
        tempValues.add(0);

        // add real samples
        for (DiveSample sample : samples) {
            // Negated so depth grows downward; stopDepth.intValue() drops any fraction before the
            // sign is flipped.
            depthValues.add(-sample.depthMeters.doubleValue());
            alarmValues.add(-sample.stopDepth.intValue());
            tempValues.add(sample.temperature);
        }

        // add end point
        depthValues.add(0d);
        alarmValues.add(0);
        tempValues.add(0);

        // Holds the previous index's stop value, so each step can tell whether a deco period
        // starts, continues or ends. Padded stop values 0,0,-3,-3,0,0 emit (0,1), (-3,2), (-3,3),
        // (0,4): the curve leaves zero one index early and returns to zero where the stop clears.
        // The padded zero at index 0 keeps i-1 at 0 or more, and the padded zero at the end closes
        // a period still open.
        int alarmState = 0;
        for (int i = 0; i < depthValues.size(); i++) {
            // process depth values
            depthVals.add(new n(depthValues.get(i).floatValue(), i));

            // process deco values
            int newAlarmState = alarmValues.get(i);

            if (newAlarmState < 0 && alarmState == 0) {
                // start of deco add 0 just before.
                decoVals.add(new n(0f, i - 1));
            }
            if (newAlarmState < 0) {
                // add always a value in 'deco' period
                decoVals.add(new n(alarmValues.get(i), i));
            }

            if (newAlarmState == 0 && alarmState != 0) {
                // end of deco add 0 again.
                decoVals.add(new n(0f, i));
            }

            alarmState = newAlarmState;
            // Zero temperatures are skipped, so the padded ends and any real 0-degree reading
            // leave a gap rather than a point.
            if (tempValues.get(i) != 0) {
                tempVals.add(new n(tempValues.get(i).floatValue(), i));
            }
        }

    }

}
