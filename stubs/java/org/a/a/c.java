// Stand-in for AChartEngine's LineChart: draws each series of the dataset as a polyline, with its
// points, its values and the X axis labels, inside the renderer's margins.
package org.a.a;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Map;

public class c {
    public final org.a.b.c dataset;
    public final org.a.c.d renderer;

    public c(org.a.b.c dataset, org.a.c.d renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** Draws the chart in the rectangle (left, top, width, height). */
    public void draw(Canvas canvas, int left, int top, int width, int height) {
        org.a.c.d r = renderer;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(r.X);
        canvas.drawRect(left, top, left + width, top + height, paint);
        float x0 = left + r.A[1];
        float y0 = top + height - r.A[2];
        float x1 = left + width - r.A[3];
        float y1 = top + r.A[0];
        if (r.g) {
            paint.setColor(r.f);
            canvas.drawRect(x0, y1, x1, y0, paint);
        }
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (org.a.b.d s : dataset.series) {
            for (double[] p : s.points) {
                minX = Math.min(minX, p[0]);
                maxX = Math.max(maxX, p[0]);
                minY = Math.min(minY, p[1]);
                maxY = Math.max(maxY, p[1]);
            }
        }
        for (double x : r.xLabels.keySet()) {
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
        }
        double spanX = maxX > minX ? maxX - minX : 1;
        double spanY = maxY > minY ? maxY - minY : 1;
        paint.setColor(r.j);
        paint.setStrokeWidth(1);
        // Only the two axes are drawn here: the renderer's grid switch s, its legend switch p and
        // its Y label colours an are never read, so this stub draws no grid, legend or Y labels,
        // unlike AChartEngine, which draws them when those settings are on.
        canvas.drawLine(x0, y0, x1, y0, paint);
        canvas.drawLine(x0, y0, x0, y1, paint);
        paint.setColor(r.i);
        paint.setTextSize(r.o);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : r.xLabels.entrySet()) {
            float x = (float) (x0 + (label.getKey() - minX) / spanX * (x1 - x0));
            canvas.drawText(label.getValue(), x, y0 + r.o + 4, paint);
        }
        paint.setTextSize(r.L);
        canvas.drawText(r.J, (x0 + x1) / 2, top + height - 4, paint);
        for (int i = 0; i < dataset.series.size(); i++) {
            org.a.c.e sr = r.x.get(i);
            paint.setColor(sr.a);
            paint.setStrokeWidth(sr.j);
            paint.setTextSize(sr.m);
            float px = 0, py = 0;
            boolean first = true;
            for (double[] p : dataset.series.get(i).points) {
                float x = (float) (x0 + (p[0] - minX) / spanX * (x1 - x0));
                float y = (float) (y0 - (p[1] - minY) / spanY * (y0 - y1));
                if (!first) {
                    canvas.drawLine(px, py, x, y, paint);
                }
                if (sr.h == d.CIRCLE) {
                    paint.setStyle(sr.f ? Paint.Style.FILL : Paint.Style.STROKE);
                    canvas.drawCircle(x, y, r.aj, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
                if (sr.k) {
                    canvas.drawText(sr.e.format(p[1]), x, y - sr.o, paint);
                }
                px = x;
                py = y;
                first = false;
            }
        }
    }
}
