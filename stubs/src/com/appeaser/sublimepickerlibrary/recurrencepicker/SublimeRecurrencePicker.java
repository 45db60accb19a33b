/*
 * Stand-in for SublimePicker (not served here): see SublimePicker.java.
 */
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public class SublimeRecurrencePicker {

    /** This stand-in offers no recurrence: a picked date does not repeat. */
    public enum RecurrenceOption { DOES_NOT_REPEAT }
}
