/*
 * Shows a date-only picker dialog and hands the chosen day back to a caller-supplied listener. The
 * companion's show builds the fragment through newInstance, which stores the start calendar and
 * listener directly on the instance, then displays it under TAG. onCreateView opens the picker on
 * that calendar, and its callback adapter forwards the first selected date to the listener and
 * dismisses the dialog. Cancelling only dismisses it.
 */
package daltara.max.appollution.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.appeaser.sublimepickerlibrary.SublimePicker
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker

import daltara.max.appollution.utils.LogUtil

import java.util.Calendar

/**
 * Dialog showing a date-only SublimePicker opened on `calendar` that reports the picked date to
 * `onDateTimeSetListener`. Both fields are lateinit and are set by newInstance; a dialog recreated
 * after a rotation has neither, opens on today and reports to no listener.
 */
class DateTimeSublimePickerDialogFragment : DialogFragment() {
    lateinit var calendar: Calendar
    lateinit var onDateTimeSetListener: OnDateTimePickerSetListener

    /**
     * Implemented by the caller to receive the picked day; calendar is the first date of the
     * picker's selection.
     */
    interface OnDateTimePickerSetListener {
        fun onDateTimePickerSet(view: SublimePicker, calendar: Calendar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val mCallback: SublimeListenerAdapter = object : SublimeListenerAdapter() {


            override fun onCancelled() {
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }

            override fun onDateTimeRecurrenceSet(
                sublimeMaterialPicker: SublimePicker?,
                selectedDate: SelectedDate?,
                hourOfDay: Int,
                minute: Int,
                recurrenceOption: SublimeRecurrencePicker.RecurrenceOption?,
                recurrenceRule: String?
            ) {
                // Only the first date of the selection is used; hourOfDay, minute and the
                // recurrence arguments are ignored. A null selectedDate would throw here because
                // of the !!.
                val calendarReturn = selectedDate!!.firstDate

                // Calendar.MONTH is zero-based, so the +1 logs the usual month number, e.g. March
                // logs as 3.
                LogUtil.e("onDateTimeSet:${calendarReturn.get(Calendar.DATE)}/${calendarReturn.get(Calendar.MONTH) + 1}/${calendarReturn.get(Calendar.YEAR)}")

                // Reading an uninitialized lateinit throws, so the listener is called only after
                // this check.
                if (this@DateTimeSublimePickerDialogFragment::onDateTimeSetListener.isInitialized)
                    onDateTimeSetListener.onDateTimePickerSet(sublimeMaterialPicker!!, selectedDate.firstDate)
                // Dismisses only after the listener has been notified.
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }


        }

        val mPicker = SublimePicker(context)
        val options = SublimeOptions()

        // A dialog recreated after a rotation comes from the no-arg constructor, without a calendar.
        if (!this::calendar.isInitialized) {
            calendar = Calendar.getInstance()
        }
        options.setDateParams(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
        // Time params are set even though the display options activate only the date picker.
        options.setTimeParams(0, 1, true)
        options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER)
        options.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER)
        options.setAnimateLayoutChanges(true)
        mPicker.initializePicker(options, mCallback)

        return mPicker
    }

    companion object {

        @JvmStatic
        val TAG = "DateTimeSublimePickerDialogFragment"

        @JvmStatic
        fun show(fragmentManager: FragmentManager, calendar: Calendar, onDateTimeSetListener: OnDateTimePickerSetListener) {
            newInstance(calendar, onDateTimeSetListener)
                    .show(fragmentManager, TAG)
        }

        /**
         * The arguments Bundle stays empty, so the calendar and listener exist only in the fields
         * set below and never in saved state.
         */
        fun newInstance(calendar: Calendar, onDateTimeSetListener: OnDateTimePickerSetListener): DateTimeSublimePickerDialogFragment {
            val fragment = DateTimeSublimePickerDialogFragment()
            val args = Bundle()
            fragment.arguments = args

            fragment.calendar = calendar
            fragment.onDateTimeSetListener = onDateTimeSetListener

            return fragment
        }
    }

}
