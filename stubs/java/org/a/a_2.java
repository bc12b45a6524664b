// Stand-in for AChartEngine's GraphicalView: a view that draws its chart.
package org.a;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class a_2 extends View {
    public final org.a.a.c chart;

    public a_2(Context context, org.a.a.c chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas, 0, 0, getWidth(), getHeight());
    }
}
