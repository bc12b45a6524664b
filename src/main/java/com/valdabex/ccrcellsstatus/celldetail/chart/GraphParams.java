package com.valdabex.ccrcellsstatus.celldetail.chart;

import android.app.Activity;
import android.support.v4.app.k;

import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;

/**
 * Carries what a graph needs: host activity, dive and cell record. valueSelectedListener starts
 * null until assigned.
 */
public final class GraphParams {
  public Activity context;
  public Dive dive;
  public DiveRecord record;
  public com.github.mikephil.charting.h.d valueSelectedListener;
  public GraphParams(k activity, Dive dive,
          DiveRecord record) {
      super();
      this.context = activity;
      this.dive = dive;
      this.record = record;
      valueSelectedListener = null;
  }
}
