package daltara.max.appollution.modules.map;

import android.view.View;

import daltara.max.apiadapter.models.Data;
import daltara.max.apiadapter.models.Monitor;
import daltara.max.apiadapter.models.Station;
import daltara.max.appollution.R;

import java.util.Collections;
import java.util.List;

class DailyDataListener implements Data.DataDailyReceivedListener {
    final MeteoStationsListener outer;
    final Station station;

    DailyDataListener(MeteoStationsListener outerInstance, Station station) {
        outer = outerInstance;
        this.station = station;
    }

    public void onDataDailyReceivedListener(List<Monitor> monitors) {
        // Counted before the null check, so a failed response still advances the bar, and it
        // goes on to the progress update below with no monitors.
        outer.fragment.progressStatusIncrement();
        if (monitors == null)
            monitors = Collections.emptyList();
        // keep only the latest value of each monitor
        for (Monitor monitor : monitors) {
            // Keeps only the last value, e.g. [a, b, c] becomes latest c with an empty list. Empty
            // lists keep their earlier latest value.
            if (monitor.getMonitorValuesList().size() >= 1) {
                monitor.setMonitorLatestValue(
                        monitor.getMonitorValuesList().get(
                                monitor.getMonitorValuesList().size() - 1
                        )
                );
                monitor.getMonitorValuesList().clear();
            }
        }
        if (outer.fragment.getActivity() == null)
            return;
        outer.fragment.getActivity().runOnUiThread(() -> {

            outer.fragment.progressBar.setProgress(outer.fragment.progressStatusValue());
            outer.fragment.tvProgressBar.setText(outer.fragment.progressStatusValue() + "/" +
                    outer.fragment.progressBar.getMax() + " " + outer.fragment
                    .getString(R.string.regions));
            // Done when the count reaches the station total across all regions, e.g. 30 of 30.
            if (outer.fragment.progressStatusValue() >= Station.getStationsFromRegions(outer.fragment.regionListGlobal).size()) {
                outer.fragment.progressBar.setVisibility(View.GONE);
                outer.fragment.tvProgressBar.setVisibility(View.GONE);
            }
            // Draws only this station, then reclusters so its marker joins the clusters.
            outer.fragment.drawStation(MapBaseFragment.monPollIdDraw, station);
            outer.fragment.mClusterManager.cluster();


        });
    }
}
