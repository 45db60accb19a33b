/*
 * Stand-in for com.android.datetimepicker (not served here): the app only implements its date listener.
 */
package com.android.datetimepicker.date;

public class DatePickerDialog {

    public interface OnDateSetListener {
        /** monthOfYear is 0-based, as Calendar.MONTH. */
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }
}
