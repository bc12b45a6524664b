/*
 * Collects millivolt samples for three sensors at one setpoint and reports the average for each
 * sensor. formatValue renders "(setpoint,avg1,avg2,avg3)", the same group shape that
 * DiveDatasource.readDive checks, with groups joined by ":". Sensors are numbered 1 to 3 and
 * stored at indexes 0 to 2.
 */
package com.valdabex.ccrcellsstatus.common.model;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * A class to hold a pair PPO2/ mv values
 * The purpose is to be filled with sample, and to give easy access to average mV values
 */
public final class PairPpo2MvValue {
    public double setpoint;
    private double[] initial, sums;
    private int[] counts;

    public PairPpo2MvValue(double setpoint) {
        this.setpoint = setpoint;
        this.initial = new double[3];
        this.sums = new double[3];
        this.counts = new int[3];
    }

    public PairPpo2MvValue(double setpoint, double initial1, double initial2, double initial3) {
        this(setpoint);

        setInitial(1, initial1);
        setInitial(2, initial2);
        setInitial(3, initial3);
    }

    private void setInitial(int sensor, double value){
        if (sensor <= 0 || sensor > 3){
            throw new IllegalArgumentException();
        }
        this.initial[sensor - 1] = value;
    }

    public double getAverage(int sensor) {
        // Any sensor number outside 1 to 3 throws IllegalArgumentException, both here and in
        // addSample.
        if (sensor <= 0 || sensor > 3){
            throw new IllegalArgumentException();
        }

        double result;
        // With no samples the average is 0 rather than a division by zero. For example, sensor 2
        // with samples 100 and 110 gives 210 / 2 = 105.
        switch (counts[sensor - 1]) {
            case 0:
                result = 0;
                break;
            case 1:
                result = sums[sensor - 1];
                break;
            default:
                result = sums[sensor - 1] / counts[sensor - 1];
        }
        return result;
    }

    public void addSample(int sensor, double sample) {
        if (sensor <= 0 || sensor > 3){
            throw new IllegalArgumentException();
        }
        sums[sensor - 1] = sums[sensor - 1] + sample;
        counts[sensor - 1] += 1;
    }

    public String formatValue() {
        String result = "";
        try {
            // Forcing US so that the decimal separator is always a dot
            result = String.format(Locale.US, "(%f,%f,%f,%f)", this.setpoint, this.getAverage(1), this.getAverage(2), this.getAverage(3));
        } catch (IllegalFormatException ife){
            Log.e("PairPPo2MvValue", "Error during the format", ife);
        }

        return result;
    }

    @Override
    public String toString(){
        return formatValue();
    }
}
