/*
 * Runnable that writes the current monitor's name into the chart title view, if present.
 */
package daltara.max.appollution.modules.monitorChart

class MonitorNameRunnable(private val fragment: MonitorChartsFragment) : Runnable {

    override fun run() {
        fragment.tvChartMonName?.text = fragment.monitorGlobal?.name
    }
}
