/*
 * Inflates one chart card for a monitor: a heading with the time base, and a combined line and bar
 * chart. ChartUtil sets the chart up and fills it under the item's tag, and a marker view shows
 * touched values. The time base comes from the range info, or from the station when the range info
 * is absent or its time base is zero.
 */
package daltara.max.appollution.modules.monitorChart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.CombinedData
import daltara.max.apiadapter.models.Monitor
import daltara.max.apiadapter.models.Station
import daltara.max.apiadapter.models.bao.MonitorRangeInfo
import daltara.max.appollution.R
import daltara.max.appollution.modules.stationDashboard.ChartMonitorItem
import daltara.max.appollution.utils.LanguageUtils
import daltara.max.appollution.utils.chart.ChartUtil
import daltara.max.appollution.views.MyViews.ChartMarkerView

/**
 * The chart of one range of a monitor (e.g. its 8-hour averages), titled by the range's time base.
 */
class CombineChartMonitorItem(
    private val tag: String, private val station: Station?, private val monitor: Monitor,
    private val monitorRangeInfo: MonitorRangeInfo?, private val data: CombinedData, private val context: Context?
) : ChartMonitorItem() {

    override fun getView(parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_chart_monitor, parent, false)
        // takeIf turns a range time base of 0 into null, so the station's time base is used
        // instead. With both missing, null is passed to the formatter.
        val timebase = monitorRangeInfo?.timebase.takeIf { it != 0 } ?: station?.getTimeBase(false)
        view.findViewById<TextView>(R.id.tvChartTimebase).text =
            "{" + context!!.getString(R.string.timebase) + LanguageUtils.timeBaseFriendlyString(timebase) + "}"
        val chart = ChartUtil.initLineCombinedBarChart(tag, view.findViewById<CombinedChart>(R.id.chart))
        val marker = ChartMarkerView(context)
        // The marker is linked to this chart before it is assigned as the chart's marker.
        marker.setChartView(chart)
        chart.marker = marker
        // The data is set last, after the chart and its marker are configured.
        ChartUtil.setChartData(tag, chart, station, monitor, data)
        return view
    }
}
