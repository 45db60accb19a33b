/*
 * Stand-in for SublimePicker (com.appeaser.sublimepickerlibrary, not served here), with the members this app calls:
 * a view with Android's DatePicker on the options' date and Cancel / OK buttons. OK hands the picked date (at the
 * time of day it is picked) and the options' time to the listener's onDateTimeRecurrenceSet, Cancel calls onCancelled.
 */
package com.appeaser.sublimepickerlibrary;

import android.animation.LayoutTransition;
import android.content.Context;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

public class SublimePicker extends LinearLayout {

    public SublimePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void initializePicker(SublimeOptions options, SublimeListenerAdapter listener) {
        removeAllViews();
        setLayoutTransition(options.isAnimateLayoutChanges() ? new LayoutTransition() : null);
        DatePicker datePicker = new DatePicker(getContext());
        datePicker.updateDate(options.getYear(), options.getMonth(), options.getDay());
        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> listener.onCancelled());
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            Calendar date = Calendar.getInstance();
            date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            listener.onDateTimeRecurrenceSet(this, new SelectedDate(date), options.getHour(), options.getMinute(),
                    SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        addView(datePicker);
        addView(buttons);
    }
}
