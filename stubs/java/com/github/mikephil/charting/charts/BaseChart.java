// Stand-in for the chart library's chart view base shared by its line and combined charts: keeps its data,
// draws each data set over the x indexes, and reports the entry nearest a tap to its value-selected listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.c.f;
import com.github.mikephil.charting.c.g;
import com.github.mikephil.charting.d.ChartData;
import com.github.mikephil.charting.d.DataSet;
import com.github.mikephil.charting.d.n;
import com.github.mikephil.charting.h.d;

public class BaseChart<D extends ChartData> extends ViewGroup {
    private final f xAxis = new f();
    private final g axisLeft = new g();
    private final g axisRight = new g();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float inset = com.github.mikephil.charting.j.f.a(16f);
    private D data;
    private int maxVisibleValueCount = 100;
    private d listener;
    private n highlighted;
    private int lastXIndex = 1;
    /** Lowest and highest value of the left axis, then of the right one. */
    private final float[] span = new float[4];

    public BaseChart(Context context) {
        this(context, null);
    }

    public BaseChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setData(D data) {
        this.data = data;
        t();
    }

    public D getData() {
        return data;
    }

    /** Refits the chart to its data and redraws it. */
    public void t() {
        fit();
        highlighted = null;
        invalidate();
    }

    /** Callers give an empty description, which the plain chart does not draw. */
    public void setDescription(String description) {
    }

    /** Callers always turn touch on, which the plain chart always is. */
    public void setTouchEnabled(boolean enabled) {
    }

    /** Dragging, scaling and pinch zoom: the plain chart always shows all its data. */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /** Values are written beside the entries only while a set has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public f getXAxis() {
        return xAxis;
    }

    public g getAxisLeft() {
        return axisLeft;
    }

    public g getAxisRight() {
        return axisRight;
    }

    public void setOnChartValueSelectedListener(d listener) {
        this.listener = listener;
    }

    /** Fits the x indexes and each axis's value span to the data. */
    private void fit() {
        lastXIndex = data == null ? 0 : data.getXLabels().size() - 1;
        span[0] = span[2] = Float.MAX_VALUE;
        span[1] = span[3] = -Float.MAX_VALUE;
        for (DataSet set : data == null ? java.util.Collections.<DataSet>emptyList() : data.getDataSets()) {
            int side = set.getAxis().ordinal() * 2;
            for (n entry : set.getEntries()) {
                lastXIndex = Math.max(lastXIndex, entry.e);
                span[side] = Math.min(span[side], entry.getLow());
                span[side + 1] = Math.max(span[side + 1], entry.getHigh());
            }
        }
        lastXIndex = Math.max(lastXIndex, 1);
        for (int side = 0; side < 4; side += 2) {
            if (span[side] >= span[side + 1]) {
                span[side] = (span[side] == Float.MAX_VALUE ? 0 : span[side]) - 1;
                span[side + 1] = span[side] + 2;
            }
        }
    }

    /** Pixel column of an x index. */
    public float pixelX(float xIndex) {
        return inset + xIndex * (getWidth() - 2 * inset) / lastXIndex;
    }

    /** Pixel row of a value on the given axis, the axis spanning the values of its sets. */
    public float pixelY(float value, g.a_2 axis) {
        float min = span[axis.ordinal() * 2];
        float max = span[axis.ordinal() * 2 + 1];
        return getHeight() - inset - (value - min) * (getHeight() - 2 * inset) / (max - min);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            select(event.getX(), event.getY());
        }
        return true;
    }

    /** Selects the entry at the x index nearest the tap, nearest in height among the sets; a second tap on it unselects. */
    private void select(float x, float y) {
        n nearest = null;
        float bestX = Float.MAX_VALUE;
        float bestY = Float.MAX_VALUE;
        for (DataSet set : data.getDataSets()) {
            for (n entry : set.getEntries()) {
                float dx = Math.abs(pixelX(entry.e) - x);
                float dy = Math.abs(pixelY(entry.getVal(), set.getAxis()) - y);
                if (dx < bestX || (dx == bestX && dy < bestY)) {
                    nearest = entry;
                    bestX = dx;
                    bestY = dy;
                }
            }
        }
        highlighted = nearest == highlighted ? null : nearest;
        invalidate();
        if (listener != null) {
            if (highlighted == null) {
                listener.w();
            } else {
                listener.a(highlighted);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (data == null) {
            return;
        }
        paint.setStrokeWidth(1f);
        paint.setColor(axisLeft.c);
        canvas.drawLine(inset, inset, inset, getHeight() - inset, paint);
        paint.setColor(axisRight.c);
        canvas.drawLine(getWidth() - inset, inset, getWidth() - inset, getHeight() - inset, paint);
        paint.setTextSize(com.github.mikephil.charting.j.f.a(9f));
        for (DataSet set : data.getDataSets()) {
            set.draw(canvas, this);
            if (set.isDrawValues() && set.getEntries().size() < maxVisibleValueCount) {
                paint.setColor(set.getValueTextColor());
                for (n entry : set.getEntries()) {
                    canvas.drawText(String.valueOf(entry.getVal()), pixelX(entry.e),
                            pixelY(entry.getVal(), set.getAxis()) - 4, paint);
                }
            }
        }
        if (highlighted != null) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(pixelX(highlighted.e), inset, pixelX(highlighted.e), getHeight() - inset, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
