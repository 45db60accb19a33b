/*
 * Turns a monitor's readings into one date-time label per chart point and gives them to the x axis
 * by index. A constructor first picks a pattern from three things: the station's time base,
 * whether the readings fall in one day, and the stored date preference. It then formats each
 * reading's date with that pattern into mDateTimeList. size caches that list's length for the
 * range check in getFormattedValue. The list can also be passed in ready-made, and ChartMarkerView
 * reads it back through getXAxisDateTimeList to label the touched point.
 */
package daltara.max.appollution.utils.chart;

import android.content.Context;
import android.content.SharedPreferences;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import daltara.max.apiadapter.models.Monitor;
import daltara.max.apiadapter.models.MonitorValue;
import daltara.max.apiadapter.models.Station;
import daltara.max.appollution.ApplicationMy;
import daltara.max.appollution.R;
import daltara.max.appollution.configurations.AppConfig;
import daltara.max.appollution.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class XAxisDatesValueFormatter implements IAxisValueFormatter {

    /**
     * Labels in point order; entry i is the label for x value i.
     */
    private List<String> mDateTimeList;
    private String mFormatDateTime = "HH:mm";
    /**
     * Set once by each constructor; a later call to generateXVals replaces the list without
     * updating this count.
     */
    private int size = 0;


    private XAxisDatesValueFormatter(Monitor monitor) {
        this.mDateTimeList = new ArrayList<>();
        mFormatDateTime = initFormatDateTime(null, monitor);
        this.mDateTimeList = generateXVals(mFormatDateTime, monitor);
        size = mDateTimeList.size();
    }

    public XAxisDatesValueFormatter(Station station, Monitor monitor) {
        this.mDateTimeList = new ArrayList<>();
        mFormatDateTime = initFormatDateTime(station, monitor);
        this.mDateTimeList = generateXVals(mFormatDateTime, monitor);
        size = mDateTimeList.size();
    }


    /**
     * Uses the given list as is, so it must not be null, and leaves the pattern at its HH:mm
     * default.
     */
    public XAxisDatesValueFormatter(List<String> xAxisDateTimeList) {
        mDateTimeList = xAxisDateTimeList;
        size = mDateTimeList.size();
    }

    //ret formated date or daneTime
    private String initFormatDateTime(Station station, Monitor monitor) {
        // A time base of 1440 or more labels points by day of month only, ahead of every other
        // rule.
        if (station != null && station.getTimeBase(false) >= 1440) {
            mFormatDateTime = "dd";
            return "dd";
        }

        List<MonitorValue> monitorValuesList = monitor.getMonitorValuesList();

        if (monitorValuesList == null) {
            // The running-average list is used for the same-day test only when the plain list is
            // null and the running-average list has at least two entries.
            if (monitor.getMonitorValuesListRunningAvg() != null &&
                    monitor.getMonitorValuesListRunningAvg().size() > 1) {
                monitorValuesList = monitor.getMonitorValuesListRunningAvg();
            }
        }

        if (monitorValuesList != null && monitorValuesList.size() > 2) {
            // Compares the first reading with the second-to-last, so the last one may fall on the
            // next day; lists of two or fewer readings skip this test.
            boolean isSameDay = DateUtil.isSameDay(
                    monitorValuesList.get(0).getDate(),
                    monitorValuesList.get(monitorValuesList.size()-2).getDate());

            if (isSameDay) {
                mFormatDateTime = "HH:mm";
                return "HH:mm";
            }
        }

        // When the option is on, the stored preference selects month-first or day-first labels,
        // and any other stored pattern falls to the day-first default below. This branch returns
        // without setting mFormatDateTime, which the constructors set from the return value.
        if (AppConfig.Companion.isDataTimeFormatOption()) {
            SharedPreferences sp = ApplicationMy.getAppContext().getSharedPreferences("Vaymaks", Context.MODE_PRIVATE);
            String defaultDateStringFormat = ApplicationMy.getAppContext().getString(R.string.DateTimeFormatDefault);
            String dateStringFormat = sp.getString("DateTimeFormat", defaultDateStringFormat);
            if (dateStringFormat.equals("MM/dd/yyyy HH:mm"))
                return "MM/dd HH:mm";
            else if (dateStringFormat.equals("dd/MM/yyyy HH:mm"))
                return "dd/MM HH:mm";
        }

        mFormatDateTime = "dd/MM HH:mm";
        return "dd/MM HH:mm";
    }

    /*
    create new list in this class
     */
    public List<String> generateXVals(String _formatDateTime, Monitor monitor) {

        // Labels come from getMonitorValuesList, or, when it is null, from the running-average list
        // that the format was then picked from.
        this.mDateTimeList = new ArrayList<>();
        List<MonitorValue> values = monitor.getMonitorValuesList();
        if (values == null) values = monitor.getMonitorValuesListRunningAvg();
        for (MonitorValue value : values) {
            String dateTimeFormatted = DateUtil.dateToString(value.getDate(), _formatDateTime);
            this.mDateTimeList.add(dateTimeFormatted);
        }
        return this.mDateTimeList;
    }


    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // Rejects values outside 0 to size minus one before the index cast, which truncates: with
        // five labels, 3.7 gives label 3, while 5.0 or -0.5 give an empty label.
        if (!(value < size && value >= 0)) return "";

        return mDateTimeList.get((int) value);
    }


    public List<String> getXAxisDateTimeList() {
        return mDateTimeList;
    }

    public String getFormatDateTime() {
        return mFormatDateTime;
    }


    public void setFormatDateTime(String formatDateTime) {
        this.mFormatDateTime = formatDateTime;
    }
}
