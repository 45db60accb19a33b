/*
 * Fills the chart's pop-up marker for a touched entry and places it above the point. Candle
 * entries show only their high value. Other entries show, in one text view, the label that the
 * attached XAxisDatesValueFormatter holds for the entry's x index, then the y value. The formatter
 * must be set through setXAxisDatesValueFormatter before a date line appears.
 */
package daltara.max.appollution.views.MyViews;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import daltara.max.apiadapter.utils.MathUtil;
import daltara.max.appollution.R;
import daltara.max.appollution.utils.chart.XAxisDatesValueFormatter;

/**
 * Custom implementation of the MarkerView.
 */
public class ChartMarkerView extends MarkerView {

    private TextView tvChartMarkerValue;
    private TextView tvChartMarkerDate;
    /**
     * Source of date labels; while it is null or empty, the date line stays empty.
     */
    XAxisDatesValueFormatter xAxisDatesValueFormatter;

    public ChartMarkerView(Context context) {
        super(context, R.layout.chart_marker_view);

        tvChartMarkerValue = findViewById(R.id.tvChartMarkerValue);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        String tvChartMarkerValueText = "";
        String tvChartMarkerDateText = "";

        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            // Shows the high with zero decimal digits.
            tvChartMarkerValueText += Utils.formatNumber(ce.getHigh(), 0, true);
            Log.d("pttt", "refreshContent -> tvChartMarkerValueText = " + tvChartMarkerValueText);
            this.tvChartMarkerValue.setText(tvChartMarkerValueText);
        } else {
            Float valueByX = e.getY();

            if (this.xAxisDatesValueFormatter != null && this.xAxisDatesValueFormatter.getXAxisDateTimeList() != null &&
                    this.xAxisDatesValueFormatter.getXAxisDateTimeList().size() > 0) {

                // The x value is truncated to pick the label, so x 4.9 reads label 4.
                int index = Float.valueOf(e.getX()).intValue();
                tvChartMarkerDateText = this.xAxisDatesValueFormatter.getXAxisDateTimeList().get(index);
            }

            // Whole values print without a decimal part: 12.0 shows as 12, 12.5 as 12.5.
            if (MathUtil.isInteger(valueByX)) {
                tvChartMarkerValueText = String.format("%1d", valueByX.intValue());
            } else {
                tvChartMarkerValueText =
                    "" + valueByX;
            }

            Log.d("pttt", "refreshContent -> dateTimeStr = " + tvChartMarkerDateText +
                ", valueStr = " + tvChartMarkerValueText);

            // Date on the first line, value on the second after a space; with no formatter the
            // first line is empty.
            String chartMarkerText = tvChartMarkerDateText + '\n' + " " + tvChartMarkerValueText;
            this.tvChartMarkerValue.setText(chartMarkerText);
        }

        // Called after the text is set, so the base class measures and lays out the marker with
        // its new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally over the point and lifts its bottom 10 pixels above it;
        // a 100 by 60 marker gets offset (-50, -70).
        return new MPPointF(-(getWidth() / 2), -getHeight() - 10);
    }

    /**
     * Same horizontal centring as getOffset; the vertical counterpart below omits the 10-pixel
     * gap.
     */
    public int getXOffset(float xpos) {
        return -(getWidth() / 2);
    }

    public int getYOffset(float ypos) {
        return -getHeight();
    }

    public XAxisDatesValueFormatter getXAxisDatesValueFormatter() {
        return xAxisDatesValueFormatter;
    }

    public void setXAxisDatesValueFormatter(XAxisDatesValueFormatter xAxisDatesValueFormatter) {
        this.xAxisDatesValueFormatter = xAxisDatesValueFormatter;
    }
}
