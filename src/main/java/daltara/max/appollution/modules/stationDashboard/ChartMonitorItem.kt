package daltara.max.appollution.modules.stationDashboard

import android.view.View
import android.view.ViewGroup

/**
 * One chart of a list of charts (ChartMonitorsAdapter); it makes its own view.
 */
abstract class ChartMonitorItem {
    abstract fun getView(parent: ViewGroup): View
}
