// Stand-in for the chart library's line data set: drawn as a polyline, with its dots and its filled area.
package com.github.mikephil.charting.d;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.charts.BaseChart;
import com.github.mikephil.charting.j.f;

import java.util.List;

public class p extends DataSet {
    /** Colours of the dots, one per entry in turn; null uses the line colour. */
    public List<Integer> l;
    /** Radius of the dots. */
    public float m = f.a(2f);
    /** Smoothing of the curve that p asks for; the plain chart draws straight segments. */
    public float n = 0.2f;
    /** Whether the entries are drawn as dots. */
    public boolean o = true;
    /** Whether the curve is smoothed; the plain chart draws straight segments. */
    public boolean p;
    /** A drawing switch that the plain chart keeps only. */
    public boolean q = true;
    /** Whether the area between the line and zero is filled. */
    public boolean v;
    private int fillColor = 0xff8080ff;
    private float lineWidth = 1f;

    @SuppressWarnings("rawtypes")
    public p(List entries, String label) {
        super(entries, label);
    }

    /** Sets the line width, in dp. */
    public final void a(float width) {
        lineWidth = width;
    }

    /** Sets the fill colour. */
    public final void j(int color) {
        fillColor = color;
    }

    @Override
    public void draw(Canvas canvas, BaseChart<?> chart) {
        List<n> entries = getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            n entry = entries.get(i);
            float x = chart.pixelX(entry.e);
            float y = chart.pixelY(entry.getVal(), getAxis());
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (v) {
            Path area = new Path(line);
            float zero = chart.pixelY(0f, getAxis());
            area.lineTo(chart.pixelX(entries.get(entries.size() - 1).e), zero);
            area.lineTo(chart.pixelX(entries.get(0).e), zero);
            area.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            paint.setAlpha(85);
            canvas.drawPath(area, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getColor());
        paint.setStrokeWidth(f.a(lineWidth));
        canvas.drawPath(line, paint);
        if (o) {
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < entries.size(); i++) {
                n entry = entries.get(i);
                paint.setColor(l == null || l.isEmpty() ? getColor() : l.get(i % l.size()));
                canvas.drawCircle(chart.pixelX(entry.e), chart.pixelY(entry.getVal(), getAxis()), m, paint);
            }
        }
    }
}
