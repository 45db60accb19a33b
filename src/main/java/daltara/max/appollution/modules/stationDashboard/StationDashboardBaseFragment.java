package daltara.max.appollution.modules.stationDashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Date;

import daltara.max.apiadapter.data.EnvistaDataManager;
import daltara.max.apiadapter.models.Monitor;
import daltara.max.apiadapter.models.Station;
import daltara.max.appollution.BuildConfig;
import daltara.max.appollution.R;
import daltara.max.appollution.data.AppollutionDbHelper;
import daltara.max.appollution.models.PollutantModeDrawMap;
import daltara.max.appollution.modules.monitorChart.FragmentMonitorChart;
import daltara.max.appollution.utils.DateUtil;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

/**
 * The common part of the station dashboards: the station (one of the regions loaded at start, by the
 * id in the arguments), its header views, and the favourite item of the option menu, which adds the
 * station to the favourite stations or removes it.
 */
public abstract class StationDashboardBaseFragment extends Fragment {

    /**
     * The dashboard is added under this tag: the activity hands it the favourite menu item.
     */
    public static final String TAG = "FragmentAboutTahana";
    private static final String STATION_ID_ARG = "stId_ARG";
    private static final String POLLUTANT_MODE_ARG = "pollutantModeDrawMap_ARG";

    protected int stId;
    protected Station station;
    protected PollutantModeDrawMap pollutantModeDrawMap;

    protected TextView tvTahName, tvStationOwner, tvStationRegion, tvDateTime;
    protected Button btTahInfo;

    protected GuideView guideView;
    protected GuideView.Builder builderGuideView;

    protected abstract int getLayoutId();

    public static StationDashboardBaseFragment newInstance(StationDashboardBaseFragment fragment, int stationId,
                                                           Integer regionId, PollutantModeDrawMap pollutantModeDrawMap) {
        Bundle args = new Bundle();
        args.putInt(STATION_ID_ARG, stationId);
        args.putParcelable(POLLUTANT_MODE_ARG, pollutantModeDrawMap);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the flavour's dashboard of the station over the main screen.
     */
    public static void showStationDashboard(FragmentManager fragmentManager, Station station, PollutantModeDrawMap pollutantModeDrawMap) {
        StationDashboardBaseFragment fragment = StationDashboardFactory.getStationDashboard(BuildConfig.FLAVOR, station, pollutantModeDrawMap);
        fragmentManager.beginTransaction().add(R.id.content_frame, fragment, TAG).addToBackStack(TAG).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        stId = requireArguments().getInt(STATION_ID_ARG);
        pollutantModeDrawMap = requireArguments().getParcelable(POLLUTANT_MODE_ARG);
        for (Station loaded : Station.getStationsFromRegions(EnvistaDataManager.getInstance().getLoadedRegions().getRegions())) {
            if (loaded.getStationId() == stId) {
                station = loaded;
            }
        }
    }

    /**
     * Inflates the layout and binds the station header (name, owner and the time of the latest data).
     */
    protected View onCreateViewBase(int layoutId, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        tvTahName = view.findViewById(R.id.tvTahanaName);
        tvStationOwner = view.findViewById(R.id.tvStationOwner);
        tvDateTime = view.findViewById(R.id.tvDateTime);
        if (station != null) {
            tvTahName.setText(station.getTitle());
            tvStationOwner.setText(station.getOwner());
        }
        return view;
    }

    /**
     * Shows the time of the station's latest index, or else of its first monitor with a latest value.
     */
    void buildDateTimeViews(Station station) {
        Date date = station.getIndexLatest() != null ? station.getIndexLatest().getDate() : null;
        for (Monitor monitor : station.getMonitors()) {
            if (date == null && monitor.getMonitorLatestValue() != null) {
                date = monitor.getMonitorLatestValue().getDate();
            }
        }
        tvDateTime.setText(DateUtil.dateToString(date, 0));
    }

    public void showUserGuide() {
    }

    void openMonitorChartFragment(Monitor monitor) {
        FragmentMonitorChart.INSTANCE.openFragmentMonitorChart(station, monitor, pollutantModeDrawMap, getFragmentManager());
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem favorite = menu.findItem(R.id.menu_StationFav);
        favorite.setVisible(true);
        favorite.setTitle(new AppollutionDbHelper(requireContext()).isFavoriteStation(stId)
                ? R.string.remove_from_Favorites : R.string.add_to_Favorites);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() != R.id.menu_StationFav || station == null) {
            return super.onOptionsItemSelected(item);
        }
        AppollutionDbHelper db = new AppollutionDbHelper(requireContext());
        if (db.isFavoriteStation(stId)) {
            db.removeFavoriteStation(stId);
        } else {
            db.addFavoriteStation(station);
        }
        requireActivity().invalidateOptionsMenu();
        return true;
    }
}
