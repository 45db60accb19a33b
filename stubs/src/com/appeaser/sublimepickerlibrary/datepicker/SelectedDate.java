/*
 * Stand-in for SublimePicker (not served here): see SublimePicker.java.
 */
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

/** The picked date (this stand-in picks single dates). */
public class SelectedDate {
    private final Calendar firstDate;

    public SelectedDate(Calendar date) {
        firstDate = date;
    }

    public Calendar getFirstDate() {
        return firstDate;
    }
}
