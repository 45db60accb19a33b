package daltara.max.appollution.modules.monitorChart

import androidx.lifecycle.ViewModel

/**
 * Declares no state or public members.
 */
class MonitorChartsViewModel : ViewModel()
{
    private fun getIndexDaily(){

    }
}

/**
 * The index chart's view model is the charts' one.
 */
typealias ChartIndexViewModel = MonitorChartsViewModel
