/*
 * Runnable that shows the monitor name, a space, then desc in the chart title; a missing monitor
 * prints "null".
 */
package daltara.max.appollution.modules.monitorChart

class MonitorNameWithUnitRunnable(private val fragment: MonitorChartsFragment, private val desc: String) : Runnable {

    override fun run() {
        fragment.tvChartMonName?.text = "${fragment.monitorGlobal?.name} $desc"
    }
}
