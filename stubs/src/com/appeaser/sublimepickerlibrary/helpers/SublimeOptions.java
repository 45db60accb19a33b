/*
 * Stand-in for SublimePicker (not served here): see SublimePicker.java.
 */
package com.appeaser.sublimepickerlibrary.helpers;

/** The date and time the picker opens on, and how it shows. */
public class SublimeOptions {

    /** This stand-in has only the date picker. */
    public enum Picker { DATE_PICKER }

    public static final int ACTIVATE_DATE_PICKER = 0x01;

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private boolean animateLayoutChanges;

    /** month is 0-based, as Calendar.MONTH. */
    public void setDateParams(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** Handed back with the picked date (the stand-in has no time picker). */
    public void setTimeParams(int hour, int minute, boolean is24HourView) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public boolean isAnimateLayoutChanges() {
        return animateLayoutChanges;
    }

    public void setPickerToShow(Picker picker) {
    }

    public void setDisplayOptions(int displayOptions) {
    }

    public void setAnimateLayoutChanges(boolean animateLayoutChanges) {
        this.animateLayoutChanges = animateLayoutChanges;
    }
}
