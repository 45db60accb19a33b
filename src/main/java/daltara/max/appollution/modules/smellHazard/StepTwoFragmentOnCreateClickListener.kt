/*
 * Lets the user pick when the smell began. A click opens a date picker limited to yesterday and
 * today, then a time picker, and a valid choice is written into the fragment's btnBeggingSmell as
 * "yyyy-MM-dd HH:mm". Both dialogs share one Calendar created per click: the date listener fills
 * its date fields and the time listener fills hour and minute. The chosen moment must fall within
 * the last 24 hours up to now; otherwise a toast is shown and the button text stays as it was.
 */
package daltara.max.appollution.modules.smellHazard

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.view.View
import android.widget.Toast

import daltara.max.appollution.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class StepTwoFragmentOnCreateClickListener(
    private val fragment: StepTwoFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val calendar = Calendar.getInstance()
        // Runs after a date is chosen. It stores the date, then opens the time picker preset to
        // the calendar's hour and minute, which still hold the time of the click.
        val stanceDay =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth -> //Time pick up
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = monthOfYear
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                val stanceTime =
                    TimePickerDialog.OnTimeSetListener { timePicker, hourOfDay, minute ->  //Get current time and date to valid time and date
                        val cal: Calendar = Calendar.getInstance()
                        // Only the day of month is compared; since the picker allows just
                        // yesterday and today, any other day here means yesterday.
                        if (dayOfMonth == cal.get(Calendar.DAY_OF_MONTH)) {
                            // Today: hours and minutes after now are rejected. E.g. at 14:30,
                            // 15:00 and 14:31 fail, while 14:30 and 09:00 pass.
                            if(hourOfDay > cal.get(Calendar.HOUR_OF_DAY)) {
                                Toast.makeText(fragment.context,
                                    fragment.getString(R.string.sh_error_last_day_begging_smell),
                                    Toast.LENGTH_SHORT).show()
                            }
                            else if (hourOfDay == cal.get(Calendar.HOUR_OF_DAY)) {
                                if (minute > cal.get(Calendar.MINUTE)) {
                                    Toast.makeText(fragment.context,
                                        fragment.getString(R.string.sh_error_last_day_begging_smell),
                                        Toast.LENGTH_SHORT).show()
                                    // An early return leaves the calendar's hour and minute unset
                                    // and the button text unchanged.
                                    return@OnTimeSetListener
                                } else {
                                    calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                                    calendar[Calendar.MINUTE] = minute
                                    // The formatter uses the device's default locale and time
                                    // zone, like the Calendar it formats.
                                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                                    fragment.btnBeggingSmell!!.text = sdf.format(calendar.time)
                                }
                            } else {
                                calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                                calendar[Calendar.MINUTE] = minute
                                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                                fragment.btnBeggingSmell!!.text = sdf.format(calendar.time)
                            }
                        } else {
                            // Yesterday: only times at or after the current clock time pass, which
                            // keeps the choice within 24 hours. E.g. at 14:30, yesterday 10:00
                            // fails, while yesterday 14:30 or 20:00 passes.
                            if (hourOfDay < cal.get(Calendar.HOUR_OF_DAY)) {
                                Toast.makeText(fragment.context,
                                    fragment.getString(R.string.sh_error_last_day_begging_smell),
                                    Toast.LENGTH_SHORT).show()

                            }else if (hourOfDay == cal.get(Calendar.HOUR_OF_DAY)) {
                                if (minute < cal.get(Calendar.MINUTE)) {
                                    Toast.makeText(fragment.context,
                                        fragment.getString(R.string.sh_error_last_day_begging_smell),
                                        Toast.LENGTH_SHORT).show()
                                    return@OnTimeSetListener
                                } else {
                                    calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                                    calendar[Calendar.MINUTE] = minute
                                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                                    fragment.btnBeggingSmell!!.text = sdf.format(calendar.time)
                                }
                            } else {
                                calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                                calendar[Calendar.MINUTE] = minute
                                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                                fragment.btnBeggingSmell!!.text = sdf.format(calendar.time)
                            }
                        }
                    }

                //Set time and date to valid time and date
                TimePickerDialog(
                    fragment.requireContext(),
                    R.style.DialogTheme,
                    stanceTime,
                    calendar[Calendar.HOUR_OF_DAY],
                    calendar[Calendar.MINUTE],
                    true
                ).show()
            }
        val datePickerDialog = DatePickerDialog(
            fragment.requireContext(),
            R.style.DialogTheme,
            stanceDay,
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )
        // Limits the selectable dates to the days from 24 hours ago up to now, which are yesterday
        // and today.
        datePickerDialog.datePicker.maxDate = Date().getTime()
        val yesterdayCalendar = Calendar.getInstance()
        yesterdayCalendar.add(Calendar.DATE, -1)
        datePickerDialog.datePicker.minDate = yesterdayCalendar.getTime().getTime()
        datePickerDialog.show()

    }
}
