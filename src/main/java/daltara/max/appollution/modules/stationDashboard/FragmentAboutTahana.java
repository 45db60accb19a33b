/*
 * Builds a station dashboard from the station resolved by the base class. newInstance passes only
 * the station and region ids and the draw mode, so the Station is looked up again later.
 * onCreateView gets its view from onCreateViewBase with the layout that getLayoutId returns. Only
 * when a station was found does it fill the date and time views and the monitor grid, whose clicks
 * go to the base's openMonitorChartFragment.
 */
package daltara.max.appollution.modules.stationDashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import daltara.max.apiadapter.models.Station;
import daltara.max.appollution.R;
import daltara.max.appollution.models.PollutantModeDrawMap;

/**
 * The station dashboard without the gauge: the station header and a grid of its monitors; a tile
 * opens the monitor's chart.
 */
public class FragmentAboutTahana extends StationDashboardBaseFragment {

    public static FragmentAboutTahana newInstance(Station station, PollutantModeDrawMap pollutantModeDrawMap) {
        // station must not be null here, since its station and region ids are read to build the
        // arguments.
        return (FragmentAboutTahana) newInstance(new FragmentAboutTahana(), station.getStationId(), station.getRegionId(), pollutantModeDrawMap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateViewBase(getLayoutId(), inflater, container, savedInstanceState);
        // With no station, the inflated view is returned with neither the date and time views nor
        // the grid filled.
        if (station != null) {
            buildDateTimeViews(station);
            AdapterGridMonitors adapter = new AdapterGridMonitors(requireActivity(), station);
            GridView gvMonitors = view.findViewById(R.id.gvMonitors);
            gvMonitors.setAdapter(adapter);
            // The tapped position is looked up in the same adapter that the grid shows, so the
            // chart opened is that tile's monitor.
            gvMonitors.setOnItemClickListener((parent, item, position, id) -> openMonitorChartFragment(adapter.getItem(position)));
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about_tahana;
    }
}
