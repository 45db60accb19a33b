/*
 * Loads the data behind the chart tab on an IO coroutine, then builds the views on the calling
 * context once the data is ready. For a non-index monitor it picks the pollutant's range infos and
 * makes one averaged request per range. After each request it wraps the station's monitor in a new
 * Monitor tagged with that range, then clears the station's values before the next request. For an
 * index monitor it fetches the daily index and converts it to monitor values. stationGlobal is
 * reassigned by every request, so the requests must run in sequence.
 */
package daltara.max.appollution.modules.monitorChart

import android.view.View
import daltara.max.apiadapter.data.PollutantsInfoManager
import daltara.max.apiadapter.data.repositories.BlockingEnvistaDataManager
import daltara.max.apiadapter.models.Monitor
import daltara.max.apiadapter.models.MonitorValue
import daltara.max.apiadapter.models.PollutantInfo
import daltara.max.apiadapter.models.PollutantsInfo
import daltara.max.apiadapter.models.Station
import daltara.max.apiadapter.models.bao.MonitorRangeInfo
import daltara.max.appollution.BuildConfig
import daltara.max.appollution.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Loads the monitor values (grouped by the timebase ranges defined for the pollutant)
 * that will be displayed in the charts tab, then refreshes the charts.
 */
internal suspend fun MonitorChartsFragment.loadDataForCharts(scope: CoroutineScope) {
    // Hidden again only after the load finishes and only if the fragment is still attached.
    progressBar.visibility = View.VISIBLE

    var monitorValuesList: List<MonitorValue> = ArrayList()
    // Filled only in the non-index branch, one entry per range info; for the index it stays empty,
    // so buildGraphViews receives an empty list.
    val monitors = ArrayList<Monitor>()

    val monitorDataForChartAsync = scope.async(Dispatchers.IO) {
        // Starts from empty value lists so values from an earlier load do not mix into this one.
        Station.clearMonitorsValuesList(stationGlobal)

        // For the index, historical beyond the daily average is not pulled
        if (!isIndex) {
            val pollutantController = PollutantsInfoManager.getInstance()
            val pollutantsInfo: PollutantsInfo = pollutantController.pollutantsInfo
            // If no info exists for this pollutant, the range list stays empty and the loop below
            // makes no request.
            val pollutantInfo: PollutantInfo? = pollutantsInfo.getPollutantInfoByPolId(monitorGlobal?.pollutantId!!)

            val dateRangeMonitorRangeInfo = ArrayList<MonitorRangeInfo>()
            if (pollutantInfo != null) {
                // Explicit ranges win over the default: entries {default, A, B} give [A, B].
                val keyIterator = pollutantInfo.pollutantRangeInfos.entries
                for ((key, value) in keyIterator) {
                    if (key != MonitorRangeInfo.defaultMonitorRangeInfo_Key) {
                        dateRangeMonitorRangeInfo.add(value)
                    }
                }

                // When the default is the only entry, it is used after all: {default} gives
                // [default].
                if (dateRangeMonitorRangeInfo.size == 0) {
                    val keyIterator1 = pollutantInfo.pollutantRangeInfos.entries
                    for ((_, value) in keyIterator1) {
                        dateRangeMonitorRangeInfo.add(value)
                    }
                }

                // An empty range map still yields one request, using a freshly constructed
                // MonitorRangeInfo.
                if (dateRangeMonitorRangeInfo.size == 0) {
                    dateRangeMonitorRangeInfo.add(MonitorRangeInfo())
                }
            }

            // Fails early when the station has no time base
            stationGlobal?.getTimeBase(false)!!.toInt()
            for (rangeInfo in dateRangeMonitorRangeInfo) {
                // The timebase picks the request: 480 and 1440 ask for averages over a span of
                // hours back from calendarForChartRequests (-168 hours is seven days, -720 is
                // thirty), and any other value asks for daily averages.
                when (rangeInfo.timebase) {
                    480 ->
                        stationGlobal = stationGlobal!!.data.getDataAverageFromDate_RangeHoursByChannelId(
                            monitorGlobal,
                            calendarForChartRequests.time,
                            rangeInfo.timebase,
                            -168
                        )
                    1440 ->
                        stationGlobal = stationGlobal!!.data.getDataAverageFromDate_RangeHoursByChannelId(
                            monitorGlobal,
                            calendarForChartRequests.time,
                            rangeInfo.timebase,
                            // -168 hours for the SvivaNow and appollution flavors, -720 otherwise
                            if (BuildConfig.FLAVOR != "SvivaNow" && BuildConfig.FLAVOR != "appollution") -720 else -168
                        )
                    else -> {
                        // A range timebase of 0 falls back to the station's own time base.
                        val stationTimeBase = stationGlobal?.getTimeBase(false)!!
                        stationGlobal = stationGlobal!!.data.getDataDailyAverageByChannelId(
                            monitorGlobal,
                            calendarForChartRequests.time,
                            if (rangeInfo.timebase == 0) stationTimeBase else rangeInfo.timebase
                        )
                    }
                }
                // The request returns the station with fresh values, so the monitor is looked up
                // again by pollutant id.
                val currentMonitorWithData =
                    stationGlobal!!.getMonitorByPollutantId(monitorGlobal?.pollutantId!!)
                monitorValuesList = currentMonitorWithData?.monitorValuesList!!

                // Each range gets its own Monitor carrying its range info before the station's
                // lists are cleared for the next range.
                val allMonitorsFromStationCalcTimestamp = Monitor(currentMonitorWithData)
                allMonitorsFromStationCalcTimestamp.monitorRangeInfo = rangeInfo
                monitors.add(allMonitorsFromStationCalcTimestamp)

                Station.clearMonitorsValuesList(stationGlobal)
            }

            // Logs each range's values by position, for debugging.
            var i = 0
            for (monitor in monitors) {
                LogUtil.d("ChartData $i: ${monitor.monitorValuesList}")
                i++
            }
        } else {
            // Fills the station's index data for the chart date, then turns it into values for
            // pollutantId, or an empty list when there is no index data set.
            BlockingEnvistaDataManager.getStationDailyIndex(stationGlobal!!, calendarForChartRequests.time)
            monitorValuesList =
                stationGlobal?.indexDataSet?.convertIndexToListMonitorValues(pollutantId) ?: ArrayList()
        }

        // The station is the async result, but only completion is awaited.
        stationGlobal!!
    }
    // Rethrows any failure from the IO block, such as a missing time base.
    monitorDataForChartAsync.await()
    // Nothing is shown once the fragment is gone (Back while the load ran).
    if (!isAdded) return

    progressBar.visibility = View.GONE

    buildGeneralInformationViews()

    // Date ranges come from the first range's values, or null when monitors is empty.
    updateDateTimeRangesForChart(monitors.firstOrNull()?.monitorValuesList)

    buildGraphViews(monitors)
    LogUtil.e(stationGlobal.toString())
}
