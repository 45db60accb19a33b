package daltara.max.appollution.modules.forecast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The pages of the forecast's tabs, in the tabs' order: the forecast text, the evaporation table and
 * the predicted temperatures.
 */
class FragmentAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> WeatherForecastFragment.newInstance(null, null)
        1 -> PenmanDataForecastFragment.newInstance(null, null)
        else -> PredictTempForecastFragment.newInstance(null, null)
    }
}
