// Stand-in for the chart library's candle data set: each candle drawn as a shadow line and a bar
// from its open to its close.
package com.github.mikephil.charting.d;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.BaseChart;

import java.util.List;

public class i extends DataSet {
    /** Width of the shadow line, in pixels. */
    public float l = 3f;
    /** Space left of and right of each body, in x index units. */
    public float m = 0.1f;

    @SuppressWarnings("rawtypes")
    public i(List entries, String label) {
        super(entries, label);
    }

    @Override
    public void draw(Canvas canvas, BaseChart<?> chart) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor());
        paint.setStrokeWidth(l);
        float halfBody = (chart.pixelX(1) - chart.pixelX(0)) * Math.max(0f, 0.5f - m);
        for (n entry : getEntries()) {
            j candle = (j) entry;
            float x = chart.pixelX(candle.e);
            canvas.drawLine(x, chart.pixelY(candle.high, getAxis()), x,
                    chart.pixelY(candle.low, getAxis()), paint);
            float open = chart.pixelY(candle.open, getAxis());
            float close = chart.pixelY(candle.close, getAxis());
            canvas.drawRect(x - halfBody, Math.min(open, close), x + halfBody,
                    Math.max(open, close), paint);
        }
    }
}
