/*
 * Formats MPAndroidChart entry values: a value MathUtil.isInteger accepts prints as a plain
 * integer, any other through Float.toString, while construction builds a grouped DecimalFormat
 * with the requested decimal places.
 */
package daltara.max.appollution.utils.chart

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

import daltara.max.apiadapter.utils.MathUtil

import java.text.DecimalFormat

class NumberValueFormatter(digits: Int) : IValueFormatter {

    protected lateinit var mFormat: DecimalFormat

    protected var mDecimalDigits: Int = 0

    init {
        setup(digits)
    }

    private fun setup(digits: Int) {
        this.mDecimalDigits = digits

        // For digits 2 the loop yields ".00", giving the pattern "###,###,###,##0.00"; digits 0
        // adds no decimal point.
        val buffer = StringBuffer()
        for (i in 0 until digits) {
            if (i == 0) {
                buffer.append(".")
            }
            buffer.append("0")
        }

        mFormat = DecimalFormat("###,###,###,##0$buffer")
        mFormat.isParseIntegerOnly = true
    }

    override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
        // toInt truncates toward zero, so 3.0 prints "3".
        return if (MathUtil.isInteger(value)) String.format("%1d", value.toInt()) else value.toString()
    }
}
