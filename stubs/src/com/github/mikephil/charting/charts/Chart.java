/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served here) with the members this app
 * calls. A chart keeps the data it is given and draws it plainly: the left and x axes with their labels, bars
 * and lines in their data sets' colours, the values while there are fewer entries than maxVisibleValueCount,
 * the legend, and the marker over the entry that a tap selected.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    /**
     * Fixed bar width in x units with no setter here; the library's bar data default is 0.85 and
     * can be changed.
     */
    private static final float BAR_WIDTH = 0.8f;

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * The chart here never draws the right axis or its labels, which the library draws by default.
     */
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T data;
    private IMarker marker;
    private Entry highlighted;
    private int maxVisibleValueCount = 100;
    private float xMin, xMax, yMin, yMax;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public T getData() {
        return data;
    }

    /** Takes new data: the highlight is cleared. */
    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** Works out the content area and the ranges drawn; false when there is nothing to draw. */
    private boolean frame() {
        if (data == null || data.getEntryCount() == 0 || getWidth() == 0) {
            return false;
        }
        float text = paint.getTextSize();
        float xLabels = xAxis.getLabelRotationAngle() == 0 ? text * 1.5f : text * 6;
        boolean labelsBelow = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        boolean legendBelow = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM;
        RectF content = viewPortHandler.getContentRect();
        content.set(text * 3, text + (labelsBelow ? 0 : xLabels) + (legendBelow ? 0 : text * 1.5f), getWidth() - text,
                getHeight() - text / 2 - (labelsBelow ? xLabels : 0) - (legendBelow ? text * 1.5f : 0));
        boolean bars = false;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            bars |= set instanceof BarDataSet;
        }
        float pad = bars ? BAR_WIDTH / 2 : 0;
        xMin = xAxis.min(data.getXMin() - pad);
        xMax = xAxis.max(data.getXMax() + pad);
        yMin = axisLeft.min(bars ? Math.min(0, data.getYMin()) : data.getYMin());
        yMax = axisLeft.max(data.getYMax() + (data.getYMax() - yMin) * 0.1f);
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
        return true;
    }

    private float px(float x) {
        RectF content = viewPortHandler.getContentRect();
        return xMax <= xMin ? content.centerX() : content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float py(float y) {
        RectF content = viewPortHandler.getContentRect();
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float text = paint.getTextSize();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        if (!frame()) {
            canvas.drawText("No chart data available.", text, getHeight() / 2f, paint);
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        float axisY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
        canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        canvas.drawLine(content.left, axisY, content.right, axisY, paint);
        int yLabels = Math.max(axisLeft.getLabelCount(), 2);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < yLabels; i++) {
            float y = yMin + (yMax - yMin) * i / (yLabels - 1);
            canvas.drawText(axisLeft.label(y), content.left - 4, py(y), paint);
        }
        paint.setTextAlign(xAxis.getLabelRotationAngle() == 0 ? Paint.Align.CENTER : Paint.Align.LEFT);
        float granularity = Math.max(xAxis.getGranularity(), 1e-3f);
        float step = (float) Math.ceil((xMax - xMin) / Math.max(xAxis.getLabelCount(), 1) / granularity) * granularity;
        step = Math.max(step, granularity);
        float labelY = axisY + (axisY == content.bottom ? text : -text / 2);
        for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) {
            int saved = canvas.save();
            canvas.rotate(xAxis.getLabelRotationAngle(), px(x), labelY);
            canvas.drawText(xAxis.label(x), px(x), labelY, paint);
            canvas.restoreToCount(saved);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        int dataSetIndex = 0;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            List<? extends Entry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (set instanceof BarDataSet) {
                    paint.setColor(set.getColor(i));
                    float base = py(Math.max(yMin, Math.min(0, yMax)));
                    canvas.drawRect(px(e.getX() - BAR_WIDTH / 2), Math.min(py(e.getY()), base),
                            px(e.getX() + BAR_WIDTH / 2), Math.max(py(e.getY()), base), paint);
                } else if (i > 0) {
                    // Lines are drawn 3 px wide with no circles at the entries, where the
                    // library's line data sets draw circles by default.
                    paint.setColor(set.getColor());
                    paint.setStrokeWidth(3);
                    Entry previous = entries.get(i - 1);
                    canvas.drawLine(px(previous.getX()), py(previous.getY()), px(e.getX()), py(e.getY()), paint);
                }
                if (data.getEntryCount() < maxVisibleValueCount) {
                    IValueFormatter formatter = set.getValueFormatter();
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(formatter != null ? formatter.getFormattedValue(e.getY(), e, dataSetIndex, viewPortHandler)
                            : axisLeft.label(e.getY()), px(e.getX()), py(e.getY()) - text / 2, paint);
                }
            }
            dataSetIndex++;
        }
        drawLegend(canvas, text);
        if (highlighted != null && marker != null) {
            marker.draw(canvas, px(highlighted.getX()), py(highlighted.getY()));
        }
    }

    /** One colour square and label a labelled data set, in a row (or a column) at the legend's place. */
    private void drawLegend(Canvas canvas, float text) {
        paint.setTextAlign(Paint.Align.LEFT);
        boolean horizontal = legend.getOrientation() == Legend.LegendOrientation.HORIZONTAL;
        float width = 0;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getLabel() != null) {
                width = horizontal ? width + text * 2 + paint.measureText(set.getLabel()) : Math.max(width, text * 2 + paint.measureText(set.getLabel()));
            }
        }
        float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER ? (getWidth() - width) / 2 : text;
        float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM ? getHeight() - text / 2 : text;
        float startX = x;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getLabel() == null) {
                continue;
            }
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - text * 0.8f, x + text * 0.8f, y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), x + text, y, paint);
            if (horizontal) {
                x += text * 2 + paint.measureText(set.getLabel());
            } else {
                x = startX;
                y += legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM ? -text * 1.2f : text * 1.2f;
            }
        }
    }

    /** A tap selects the entry nearest to it along x and shows the marker over it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && frame()) {
            Entry nearest = null;
            for (DataSet<? extends Entry> set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    if (nearest == null || Math.abs(px(e.getX()) - event.getX()) < Math.abs(px(nearest.getX()) - event.getX())) {
                        nearest = e;
                    }
                }
            }
            highlighted = nearest;
            if (marker != null) {
                // An empty Highlight goes to the marker, not one naming the entry's x, y and data
                // set as in the library.
                marker.refreshContent(nearest, new Highlight());
            }
            invalidate();
        }
        return true;
    }
}
