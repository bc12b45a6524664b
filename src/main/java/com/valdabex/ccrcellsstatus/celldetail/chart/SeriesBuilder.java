package com.valdabex.ccrcellsstatus.celldetail.chart;

import android.util.Log;

import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;
import com.valdabex.ccrcellsstatus.common.support.DiveDataHelper;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.d.n;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.stat.descriptive.StatisticalSummary;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * The public lists are null until build() runs; each call replaces them.
 */
public final class SeriesBuilder {

    public List<j> candleEntries;
    public List<n> averageEntries;
    public List<n> referenceEntries;
    public ArrayList<String> labels;

    final DiveRecord cell;
    final Dive dive;

    public SeriesBuilder(Dive dive, DiveRecord cell) {
        this.cell = cell;
        this.dive = dive;
    }

    /*
     * Builds the candle, average and reference series from the ppo2 values
     * of this cell. When normalize is set, each value is divided by its
     * pressure times the cell's slope.
     */
    public final SeriesBuilder build(boolean normalize) {

        candleEntries = new ArrayList<j>();
        averageEntries = new ArrayList<n>();
        labels = new ArrayList<String>();
        referenceEntries = new ArrayList<n>();

        // One candle per pressure step of 0.01. Steps without data get an
        // empty candle so that the X axis stays uniform.
        TreeMap<Double, SummaryStatistics> ppo2 =
                DiveDataHelper.buildPpo2Series(dive, cell);
        double cellSlope = cell.slope;

        // firstKey() and lastKey() throw NoSuchElementException when the series is empty.
        double lowerBound = ppo2.firstKey();

        int currentIndex = 0;

        // The next step rounds to hundredths and adds one, e.g. 1.234 gives (123 + 1) / 100 =
        // 1.24. Lookups are exact double matches, so only keys equal to these quotients get data.
        for (double pressure = lowerBound; pressure <= ppo2.lastKey(); pressure = (Math
                .round(pressure * 100) + 1) / 100.0) {

            j candleEntry;
            n averageEntry;

            if (ppo2.containsKey(pressure)) {
                StatisticalSummary ppo2Datum = ppo2.get(pressure);

                final float normalizedFactor;
                if (normalize) {
                    // Example: pressure 0.5 and slope 40 divide every value by 20. A zero
                    // pressure or slope yields infinite or NaN values.
                    normalizedFactor = (float) (pressure * cellSlope);
                }
                else {
                    normalizedFactor = 1;
                }

                // The candle body is the average plus or minus the margin, clipped to the maximum and
                // minimum range.
                final double ppo2Spread = marginOfError(ppo2Datum);
                float ppo2Max = (float) ppo2Datum.getMax() / normalizedFactor;
                float ppo2Min = (float) ppo2Datum.getMin() / normalizedFactor;
                float candleMax = (float) Math.min(ppo2Datum.getMean() + ppo2Spread, ppo2Datum.getMax()) / normalizedFactor;
                float candleMin = (float) Math.max(ppo2Datum.getMean() - ppo2Spread, ppo2Datum.getMin()) / normalizedFactor;

                // widen a flat candle by 0.001 on each side
                if (ppo2Min == ppo2Max) {
                    candleMax = (float) (ppo2Min - 0.001);
                    candleMin = (float) (ppo2Max + 0.001);
                    ppo2Min = candleMax;
                    ppo2Max = candleMin;
                }
                Log.d("SeriesCandleHelper", "getData - candle entry     : #"
                        + currentIndex + " " + ppo2Max + " [" + candleMax + "-" + candleMin
                        + "] " + ppo2Min);
                candleEntry =
                        new j(currentIndex, ppo2Max,
                                ppo2Min, candleMax, candleMin);

                averageEntry =
                        new n(
                                (float) ppo2Datum.getMean()
                                        / normalizedFactor,
                                currentIndex);
            }
            else {
                // Steps without data get a zero candle and no average point, so averageEntries can
                // be shorter than candleEntries. Average x indexes still match their candles.
                candleEntry =
                        new j(currentIndex, 0f, 0f, 0f, 0f);
                Log.d("SeriesCandleHelper",
                        "getData - candle entry : #" + currentIndex + " 0 [0-0] 0");
                averageEntry =
                        null;
            }
            labels.add(String.valueOf(pressure));
            candleEntries.add(candleEntry);
            if (averageEntry != null) {
                averageEntries.add(averageEntry);
            }
            currentIndex++;
        }

        // In normalized mode both limits are 1. Otherwise keys 0.2..1.0 with slope 30 give
        // 6 at index 0 and 30 at the last index.
        final float lowerReference =
                normalize ? 1 :
                        (float) (ppo2.firstKey() * cell.slope);
        final float upperReference =
                normalize ? 1 :
                        (float) (ppo2.lastKey() * cell.slope);

        referenceEntries.add(new n(lowerReference, 0));

        referenceEntries.add(new n(upperReference, currentIndex - 1));

        return this;
    }

    /**
     * Computes the margin of error of the average.
     */
    private static double marginOfError(StatisticalSummary ppo2Datum) {
        double result = 0;
        try {
            result =
                    1.96 * ppo2Datum.getStandardDeviation()
                            / Math.sqrt(ppo2Datum.getN());
        } catch (MathIllegalArgumentException e) {
            // no spread can be computed, keep 0
            result =
                    0;
        }
        return result;
    }
}
