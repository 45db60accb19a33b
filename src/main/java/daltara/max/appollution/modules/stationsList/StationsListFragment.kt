package daltara.max.appollution.modules.stationsList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import daltara.max.apiadapter.data.EnvistaDataManager
import daltara.max.apiadapter.models.Station
import daltara.max.appollution.R
import daltara.max.appollution.models.PollutantModeDrawMap
import daltara.max.appollution.modules.stationDashboard.StationDashboardBaseFragment

/**
 * The stations of the regions loaded at start, each with its latest index; a tap opens its dashboard.
 */
class StationsListFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val lvStations = inflater.inflate(R.layout.fragment_stations_list, container, false) as ListView
        val stations = Station.getStationsFromRegions(EnvistaDataManager.getInstance().loadedRegions.regions)
        lvStations.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, stations.map {
            val index = it.indexLatest?.worstIndex
            getString(R.string.station_list_item, it.name, if (index == null || index.value == -9999f) "--" else index.indexValueInt.toString())
        })
        lvStations.setOnItemClickListener { _, _, position, _ ->
            StationDashboardBaseFragment.showStationDashboard(parentFragmentManager, stations[position], PollutantModeDrawMap())
        }
        return lvStations
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.menu_StationFav).isVisible = false
    }

    companion object {
        const val TAG = "StationsListFragment"

        @JvmStatic
        fun showFragment(fragmentManager: FragmentManager) {
            fragmentManager.beginTransaction().add(R.id.content_frame, StationsListFragment(), TAG).addToBackStack(TAG).commit()
        }
    }
}
