package daltara.max.appollution.utils;

import java.util.Calendar;
import java.util.Date;

import daltara.max.apiadapter.utils.DateUtils;

/**
 * Dates as the screens show them, in the device's time zone.
 */
public class DateUtil {

    /**
     * Format type of a date with its time, "dd/MM/yyyy HH:mm".
     */
    public static final int FormatTypeDateTime = 0;

    private static final String[] FORMAT_TYPE_PATTERNS = {"dd/MM/yyyy HH:mm"};

    /**
     * The date in the pattern of a format type; "" without a date.
     */
    public static String dateToString(Date date, int formatType) {
        return dateToString(date, FORMAT_TYPE_PATTERNS[formatType]);
    }

    /**
     * The date in a SimpleDateFormat pattern; "" without a date.
     */
    public static String dateToString(Date date, String pattern) {
        return date == null ? "" : DateUtils.dateToString(date, pattern);
    }

    public static String calendarToString(Calendar calendar, String pattern) {
        return dateToString(calendar.getTime(), pattern);
    }

    public static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTime(first);
        Calendar secondCalendar = Calendar.getInstance();
        secondCalendar.setTime(second);
        return isSameDay(firstCalendar, secondCalendar);
    }
}
