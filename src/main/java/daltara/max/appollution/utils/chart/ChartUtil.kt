package daltara.max.appollution.utils.chart

import android.graphics.Color
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import daltara.max.apiadapter.data.PollutantsInfoManager
import daltara.max.apiadapter.models.Monitor
import daltara.max.apiadapter.models.Station
import daltara.max.apiadapter.models.bao.MonitorRangeInfo
import daltara.max.appollution.utils.LogUtil
import daltara.max.appollution.views.MyViews.ChartMarkerView

/**
 * Builds the charts' data from a monitor's values (x = the value's position in the list) and sets
 * up the charts. A monitor of pollutant 321 (the index) is drawn as bars in its index colours,
 * any other as a line in its pollutant's colour.
 */
object ChartUtil {
    private const val INDEX_POLLUTANT_ID = 321

    fun initLineCombinedBarChart(tag: String, chart: CombinedChart): CombinedChart {
        LogUtil.d("$tag: init chart")
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.granularity = 1f
        chart.axisLeft.axisMinimum = 0f
        return chart
    }

    /** The colour ("#RRGGBB") of a pollutant's data set and of its unit labels. */
    fun getColorForDatasetChart(pollutantId: Int?): String = when (pollutantId) {
        INDEX_POLLUTANT_ID -> "#3F51B5"
        21 -> "#E65100"
        2 -> "#1E88E5"
        1 -> "#8E24AA"
        else -> "#455A64"
    }

    fun generateLineData(monitor: Monitor): LineData {
        val values = monitor.monitorValuesList.orEmpty().mapTo(ArrayList()) { it.value }
        return generateLineData(monitor.name ?: "", values, getColorForDatasetChart(monitor.pollutantId))
    }

    fun generateLineData(label: String, values: ArrayList<Float>): LineData =
        generateLineData(label, values, getColorForDatasetChart(null))

    private fun generateLineData(label: String, values: List<Float>, color: String): LineData {
        val dataSet = LineDataSet(values.mapIndexedTo(ArrayList()) { i, value -> Entry(i.toFloat(), value) }, label)
        dataSet.setColor(Color.parseColor(color))
        dataSet.valueFormatter = NumberValueFormatter(1)
        return LineData(dataSet)
    }

    /** Bars of the index values, each in the colour of the index range it falls in. */
    private fun generateIndexBarData(monitor: Monitor): BarData {
        val ranges = PollutantsInfoManager.getInstance().pollutantsInfo.getPollutantInfoByPolId(INDEX_POLLUTANT_ID)
            ?.pollutantRangeInfos?.get(MonitorRangeInfo.defaultMonitorRangeInfo_Key)
        val values = monitor.monitorValuesList.orEmpty()
        val dataSet = BarDataSet(values.mapIndexedTo(ArrayList()) { i, value -> BarEntry(i.toFloat(), value.value) }, monitor.name ?: "")
        dataSet.setColors(values.map {
            Color.parseColor(ranges?.getMonitorRangeByValue(it.value)?.color ?: getColorForDatasetChart(INDEX_POLLUTANT_ID))
        })
        dataSet.valueFormatter = NumberValueFormatter(0)
        return BarData(dataSet)
    }

    /**
     * Draws the monitor's values on the chart. The last argument is not used (its callers pass null).
     */
    fun setMyData(tag: String, chart: CombinedChart?, station: Station?, monitor: Monitor, @Suppress("UNUSED_PARAMETER") extra: Any?) {
        val data = CombinedData()
        if (monitor.pollutantId == INDEX_POLLUTANT_ID) {
            data.setData(generateIndexBarData(monitor))
        } else {
            data.setData(generateLineData(monitor))
        }
        setChartData(tag, chart!!, station, monitor, data)
    }

    /** Sets the data, with the dates of the monitor's values as the labels of the x axis and of the marker. */
    fun setChartData(tag: String, chart: CombinedChart, station: Station?, monitor: Monitor, data: CombinedData) {
        LogUtil.d("$tag: ${data.entryCount} values of ${monitor.name}")
        if (monitor.monitorValuesList != null) {
            val formatter = XAxisDatesValueFormatter(station, monitor)
            chart.xAxis.valueFormatter = formatter
            (chart.marker as? ChartMarkerView)?.xAxisDatesValueFormatter = formatter
        }
        chart.data = data
        chart.invalidate()
    }
}
