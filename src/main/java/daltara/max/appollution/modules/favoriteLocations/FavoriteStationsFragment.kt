/*
 * Shows the favourite stations in a RecyclerView and handles clicks on them. The ids come from
 * AppollutionDbHelper and are matched to the stations loaded in EnvistaDataManager, kept in the
 * order they were saved. A delete removes the row from the database and rebuilds the whole list,
 * and any other click opens the station dashboard. The fragment is added over the content frame
 * with a back stack entry, and it hides menu_StationFav while shown.
 */
package daltara.max.appollution.modules.favoriteLocations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import daltara.max.apiadapter.data.EnvistaDataManager
import daltara.max.apiadapter.models.Station
import daltara.max.appollution.R
import daltara.max.appollution.data.AppollutionDbHelper
import daltara.max.appollution.models.PollutantModeDrawMap
import daltara.max.appollution.modules.stationDashboard.StationDashboardBaseFragment

/**
 * The user's favourite stations, one card each: a tap opens the station's dashboard, the delete icon
 * removes it from the favourites.
 */
class FavoriteStationsFragment : Fragment(), FavoriteStationsRecyclerAdapter.OnFavoriteStationClickListener {

    private lateinit var adapter: FavoriteStationsRecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onPrepareOptionsMenu below to be called.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rvFavoriteStations = inflater.inflate(R.layout.fragment_favorite_stations, container, false) as RecyclerView
        rvFavoriteStations.layoutManager = LinearLayoutManager(context)
        // The adapter is set here, before the list can deliver any click.
        adapter = FavoriteStationsRecyclerAdapter(favoriteStations(), this)
        rvFavoriteStations.adapter = adapter
        return rvFavoriteStations
    }

    override fun onFavoriteStationClick(v: View, station: Station) {
        if (v.id == R.id.imgBtDel) {
            // The database is the source of truth: the list is read again from it rather than the
            // item being removed from the adapter.
            AppollutionDbHelper(requireContext()).removeFavoriteStation(station.stationId)
            adapter.favoriteStations = favoriteStations()
            adapter.notifyDataSetChanged()
        } else {
            StationDashboardBaseFragment.showStationDashboard(parentFragmentManager, station, PollutantModeDrawMap())
        }
    }

    /**
     * The favourites among the stations loaded at start, in the order they were added.
     */
    private fun favoriteStations(): List<Station> {
        val stations = Station.getStationsFromRegions(EnvistaDataManager.getInstance().loadedRegions.regions)
        // mapNotNull keeps the database order and drops ids with no loaded station; e.g. saved ids
        // 7, 3, 9 with only 3 and 7 loaded give station 7, then station 3.
        return AppollutionDbHelper(requireContext()).favoriteStationIds.mapNotNull { id -> stations.find { it.stationId == id } }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Runs whenever the options menu is prepared, so the item stays hidden while this fragment
        // takes part in the menu.
        menu.findItem(R.id.menu_StationFav).isVisible = false
    }

    companion object {
        const val TAG = "FavoriteStationsFragment"

        @JvmStatic
        fun showFragment(fragmentManager: FragmentManager) {
            // add rather than replace keeps the screen beneath, and the back stack entry lets back
            // remove this one.
            fragmentManager.beginTransaction().add(R.id.content_frame, FavoriteStationsFragment(), TAG).addToBackStack(TAG).commit()
        }
    }
}
