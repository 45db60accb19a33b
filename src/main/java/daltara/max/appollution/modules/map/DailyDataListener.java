/*
 * Handles one station's daily monitor response. It counts the response toward the shared progress
 * total and reduces each monitor to its latest value. Then, on the UI thread, it refreshes the
 * progress bar and text and hides them once every station across the fragment's regions has
 * answered. Last, it draws the station and reclusters the map markers. The fragment is reached
 * through the owning MeteoStationsListener.
 */
package daltara.max.appollution.modules.map;

import android.view.View;

import daltara.max.apiadapter.models.Data;
import daltara.max.apiadapter.models.Monitor;
import daltara.max.apiadapter.models.Station;
import daltara.max.appollution.R;

import java.util.Collections;
import java.util.List;

class DailyDataListener implements Data.DataDailyReceivedListener {
    /**
     * The owning listener is used only to reach its fragment.
     */
    final MeteoStationsListener stationsListener;
    final Station station;

    DailyDataListener(MeteoStationsListener stationsListener, Station station) {
        this.stationsListener = stationsListener;
        this.station = station;
    }

    public void onDataDailyReceivedListener(List<Monitor> monitors) {
        // Counted before the null check, so a failed response still advances the bar, and it
        // goes on to the progress update below with no monitors.
        stationsListener.fragment.progressStatusIncrement();
        if (monitors == null)
            monitors = Collections.emptyList();
        // keep only the latest value of each monitor
        for (Monitor monitor : monitors) {
            // The last element counts as the latest value. For example, values v1, v2, v3 leave v3
            // as the latest value and an empty list. A monitor with no values is left unchanged.
            if (monitor.getMonitorValuesList().size() >= 1) {
                monitor.setMonitorLatestValue(
                        monitor.getMonitorValuesList().get(
                                monitor.getMonitorValuesList().size() - 1
                        )
                );
                monitor.getMonitorValuesList().clear();
            }
        }
        // Counting and trimming happen even for a detached fragment, but nothing is drawn.
        if (stationsListener.fragment.getActivity() == null)
            return;
        stationsListener.fragment.getActivity().runOnUiThread(() -> {

            stationsListener.fragment.progressBar.setProgress(stationsListener.fragment.progressStatusValue());
            stationsListener.fragment.tvProgressBar.setText(stationsListener.fragment.progressStatusValue() + "/" +
                    stationsListener.fragment.progressBar.getMax() + " " + stationsListener.fragment
                    .getString(R.string.regions));
            // Done when the count reaches the station total across all regions, e.g. 30 of 30.
            if (stationsListener.fragment.progressStatusValue() >= Station.getStationsFromRegions(stationsListener.fragment.regionListGlobal).size()) {
                stationsListener.fragment.progressBar.setVisibility(View.GONE);
                stationsListener.fragment.tvProgressBar.setVisibility(View.GONE);
            }
            // The station is drawn even when no monitors arrived, using the pollutant id held in
            // the static MapBaseFragment.monPollIdDraw.
            stationsListener.fragment.drawStation(MapBaseFragment.monPollIdDraw, station);
            // Reclustering after each station puts the newly drawn marker into the clustered view.
            stationsListener.fragment.mClusterManager.cluster();


        });
    }
}
