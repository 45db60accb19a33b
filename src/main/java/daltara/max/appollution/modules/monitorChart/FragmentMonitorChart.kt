package daltara.max.appollution.modules.monitorChart

import androidx.fragment.app.FragmentManager
import daltara.max.apiadapter.models.Monitor
import daltara.max.apiadapter.models.Station
import daltara.max.appollution.models.PollutantModeDrawMap

/**
 * The single-monitor chart: ChartIndexFragment's chart of one monitor (not of the index).
 */
object FragmentMonitorChart {
    fun openFragmentMonitorChart(station: Station?, monitor: Monitor, pollutantModeDrawMap: PollutantModeDrawMap?, fragmentManager: FragmentManager?) {
        ChartIndexFragment.showFragment(station!!, pollutantModeDrawMap!!, monitor.pollutantId!!, false, fragmentManager!!)
    }
}
