/*
 * Supplies the app's fixed configuration: three menus of id and label pairs (index, pollutant and
 * meteo) plus a set of constant feature flags. Everything sits in a companion object that
 * implements IAppConfig, so callers reach it through AppConfig itself without creating an
 * instance. Each menu method builds a new list on every call and reads its labels from string
 * resources through ApplicationMy.getAppContext(), so that context must be ready before any menu
 * is requested.
 */
package daltara.max.appollution.configurations

import daltara.max.appollution.ApplicationMy
import daltara.max.appollution.R
import daltara.max.appollution.models.Madad
import daltara.max.appollution.models.PollutantModeDrawMap

/**
 * Configurations of the app
 */
class AppConfig {

    /**
     * As a companion object, this single IAppConfig implementation is shared by every caller.
     */
    companion object : IAppConfig {
        // values of the index menu
        override fun getIndexModeMenu(pollutantModeDrawMap: PollutantModeDrawMap): ArrayList<Madad> {
            // The order of the adds is the order of the menu; the first entry, 321, is the only
            // index id that does not reuse a pollutant-menu id.
            val list = ArrayList<Madad>()
            list.add(Madad(321, ApplicationMy.getAppContext().getString(R.string.IndexKlali), ""))
            // The ids end in 321, the first entry's id, after the matching pollutant-menu id, as
            // with 21 here.
            list.add(Madad(21321, ApplicationMy.getAppContext().getString(R.string.PM25), ""))
            list.add(Madad(2321, ApplicationMy.getAppContext().getString(R.string.O3), ""))

            list.add(Madad(1321, ApplicationMy.getAppContext().getString(R.string.NO2), ""))
            return list
        }


        // values of the pollutant menu
        override fun getPollutantsModeMenu(pollutantModeDrawMap: PollutantModeDrawMap): ArrayList<Madad> {
            // Only 21, 2 and 1 also appear in the index menu; NOX, NO, SO2, CO and Neph have no
            // index entry.
            val list = ArrayList<Madad>()
            list.add(Madad(21, ApplicationMy.getAppContext().getString(R.string.PM25), ""))
            list.add(Madad(2, ApplicationMy.getAppContext().getString(R.string.O3), ""))
            list.add(Madad(1, ApplicationMy.getAppContext().getString(R.string.NO2), ""))
            list.add(Madad(9, ApplicationMy.getAppContext().getString(R.string.NOX), ""))
            list.add(Madad(8, ApplicationMy.getAppContext().getString(R.string.NO), ""))
            list.add(Madad(4, ApplicationMy.getAppContext().getString(R.string.SO2), ""))
            list.add(Madad(3, ApplicationMy.getAppContext().getString(R.string.CO), ""))
            list.add(Madad(59, ApplicationMy.getAppContext().getString(R.string.Neph), ""))
            return list
        }


        // values of the meteo menu
        override fun getMeteoModeMenu(pollutantModeDrawMap: PollutantModeDrawMap): ArrayList<Madad> {
            // None of these meteo ids clashes with the ids in the other two lists.
            val list = ArrayList<Madad>()
            list.add(Madad(15, ApplicationMy.getAppContext().getString(R.string.Temp), ""))
            list.add(Madad(18, ApplicationMy.getAppContext().getString(R.string.RH), ""))
            list.add(Madad(19, ApplicationMy.getAppContext().getString(R.string.Wind), ""))
            list.add(Madad(20, ApplicationMy.getAppContext().getString(R.string.WD), ""))
            list.add(Madad(38, ApplicationMy.getAppContext().getString(R.string.GSR_solar), ""))
            list.add(Madad(36, ApplicationMy.getAppContext().getString(R.string.BP_lahatc), ""))

            return list
        }

        /**
         * From here on, each method returns a constant that ignores app state, so its result never
         * changes at runtime.
         */
        override fun autoHeaderType(): Int {
            return 103
        }

        override fun isCasesForThreshold(): Boolean {
            return false
        }

        override fun isDataTimeFormatOption(): Boolean {
            return true
        }

        override fun isShowSideMenuAccessibility(): Boolean {
            return true
        }

        override fun isShowUserGuide(): Boolean {
            return true
        }

        override fun isUseNewDashboard(): Boolean {
            return true
        }

        override fun isUseNewDetailedCharts(): Boolean {
            return true
        }

        override fun showIndexImage(): Boolean {
            return false
        }
    }
}
