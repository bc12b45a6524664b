package com.valdabex.ccrcellsstatus.celldetail.chart;

import android.app.Activity;
import android.support.v4.app.k;

import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;

/**
 * Carries what a graph needs: host activity, cell and dive. highlight starts null until assigned.
 */
public final class GraphParams {
  public Activity activity;
  public Dive cell;
  public DiveRecord dive;
  public com.github.mikephil.charting.h.d highlight;
  public GraphParams(k activity, Dive cell,
          DiveRecord dive) {
      super();
      this.activity = activity;
      this.cell = cell;
      this.dive = dive;
      highlight = null;
  }
}
