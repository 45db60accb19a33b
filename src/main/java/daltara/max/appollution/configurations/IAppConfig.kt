/*
 * Lists the settings each flavour's AppConfig supplies: three builders turn a PollutantModeDrawMap
 * into its menu of Madad entries, autoHeaderType gives the AuthHeader type that ApplicationMy
 * passes to EnviApi, and the rest are feature switches.
 */
package daltara.max.appollution.configurations

import daltara.max.appollution.models.Madad
import daltara.max.appollution.models.PollutantModeDrawMap

/**
 * The settings that each flavour's AppConfig gives.
 */
interface IAppConfig {
    fun getIndexModeMenu(pollutantModeDrawMap: PollutantModeDrawMap): ArrayList<Madad>
    fun getPollutantsModeMenu(pollutantModeDrawMap: PollutantModeDrawMap): ArrayList<Madad>
    fun getMeteoModeMenu(pollutantModeDrawMap: PollutantModeDrawMap): ArrayList<Madad>
    fun autoHeaderType(): Int
    fun isCasesForThreshold(): Boolean
    fun isDataTimeFormatOption(): Boolean
    fun isShowSideMenuAccessibility(): Boolean
    fun isShowUserGuide(): Boolean
    fun isUseNewDashboard(): Boolean
    fun isUseNewDetailedCharts(): Boolean
    fun showIndexImage(): Boolean
    /**
     * These last four have defaults, so an implementation overrides them only to differ: policy
     * screen true, index-only false, isShowNotValidMonitors false.
     */
    fun isShowPolicyFragmentOnAppStart(): Boolean = true
    fun isShowIndexOnly(): Boolean = false
    val isShowNotValidMonitors: Boolean
        get() = false
}
