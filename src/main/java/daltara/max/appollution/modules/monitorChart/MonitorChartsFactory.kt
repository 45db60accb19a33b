/*
 * Holds the dashboard type chosen at construction; the nested enum names each type by a display
 * string that toString returns.
 */
package daltara.max.appollution.modules.monitorChart

class MonitorChartsFactory(dashboardType: DashboardType) {
    /**
     * The Chart default is always replaced by the constructor argument in init.
     */
    protected var dashboardType = DashboardType.Chart

    init {
        this.dashboardType = dashboardType
    }

    enum class DashboardType(private val dashboardName: String) {
        Chart("Chart"), MultipleCharts("MultipleCharts"), FloodsCharts("FloodsCharts");

        /**
         * Returns dashboardName, which here matches each constant's own name.
         */
        override fun toString(): String {
            return dashboardName
        }

    }
}
