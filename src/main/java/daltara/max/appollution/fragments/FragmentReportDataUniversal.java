/*
 * Shows one report as a list of stations. The factory puts the report and pollutant ids in the
 * arguments, and onCreateView sets the title, wires the empty view and requests the report, with
 * the fragment itself as the Retrofit callback. onResponse turns each station into a two-line row,
 * its name and then one line per monitor, and sets a SimpleAdapter; errors and failures only
 * change the empty view's text.
 */
package daltara.max.appollution.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import daltara.max.apiadapter.models.Monitor;
import daltara.max.apiadapter.models.Station;
import daltara.max.apiadapter.network.ApiClient;
import daltara.max.appollution.R;
import daltara.max.appollution.utils.ConstAppollution;
import daltara.max.appollution.utils.DateUtil;
import daltara.max.appollution.utils.ResourceUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One report of the reports grid: for each station, the values of the report's pollutant (every
 * monitor for pollutant 0) as the server computes them, each with its time.
 */
public class FragmentReportDataUniversal extends Fragment implements Callback<List<Station>> {

    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String ARG_REPORT_ID = "reportId";
    private static final String ARG_POLLUTANT_ID = "pollutantId";

    private ListView lvReportData;
    private TextView tvReportEmpty;

    public static FragmentReportDataUniversal newInstance(int reportId, int pollutantId) {
        FragmentReportDataUniversal fragment = new FragmentReportDataUniversal();
        Bundle args = new Bundle();
        args.putInt(ARG_REPORT_ID, reportId);
        args.putInt(ARG_POLLUTANT_ID, pollutantId);
        // Kept in the arguments so the ids survive the fragment being re-created.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report_data_universal, container, false);
        // The report id is the ordinal of a ConstAppollution.Reports constant, so it must lie
        // within that enum's range; the constant's name is what ResourceUtils receives for the
        // title.
        int reportId = requireArguments().getInt(ARG_REPORT_ID);
        ((TextView) rootView.findViewById(R.id.tvReportTitle)).setText(
                ResourceUtils.INSTANCE.getStringResourceByName(ConstAppollution.Reports.values()[reportId].name()));
        lvReportData = rootView.findViewById(R.id.lvReportData);
        tvReportEmpty = rootView.findViewById(R.id.tvReportEmpty);
        // The empty view stays visible until an adapter with rows is set, so it carries the error
        // and no-data messages.
        lvReportData.setEmptyView(tvReportEmpty);
        // Asynchronous; the answer arrives in this fragment's onResponse or onFailure.
        ApiClient.getApi().getReport(reportId, requireArguments().getInt(ARG_POLLUTANT_ID)).enqueue(this);
        return rootView;
    }

    @Override
    public void onResponse(Call<List<Station>> call, Response<List<Station>> response) {
        // A non-2xx code or an empty body is shown as a connection error, and no list is built.
        if (!response.isSuccessful() || response.body() == null) {
            tvReportEmpty.setText(R.string.error_connection_failed);
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Station station : response.body()) {
            StringBuilder values = new StringBuilder();
            for (Monitor monitor : station.getMonitors()) {
                // The value text, then a space and the units, e.g. "12 ppb".
                String value = monitor.getMonitorLatestValue().getValueStringRepresentationWithCheckIntOrFloat(monitor, true)
                        + " " + monitor.getUnits();
                // Each monitor after the first starts on a new line and reads "name: value units,
                // date", e.g. "NO2: 12 ppb, " followed by the date in the DateTime format. trim
                // drops the trailing space when the units are empty. A station without monitors
                // gets an empty second line.
                values.append(values.length() > 0 ? "\n" : "").append(monitor.getName()).append(": ")
                        .append(value.trim()).append(", ")
                        .append(DateUtil.dateToString(monitor.getMonitorLatestValue().getDate(), DateUtil.FormatTypeDateTime));
            }
            // The keys must match the from array of the SimpleAdapter below.
            Map<String, String> row = new HashMap<>();
            row.put("station", station.getName());
            row.put("values", values.toString());
            rows.add(row);
        }
        FragmentActivity activity = getActivity();
        // Skips the list when the fragment is no longer attached, since the adapter needs the
        // activity as its context.
        if (activity != null) {
            // Set before the adapter, so an empty result shows the no-data text instead of the
            // loading-time text.
            tvReportEmpty.setText(R.string.report_no_data);
            // "station" goes to text1 and "values" to text2 of the two-line item layout.
            lvReportData.setAdapter(new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_2,
                    new String[]{"station", "values"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }

    @Override
    public void onFailure(Call<List<Station>> call, Throwable t) {
        // A request that got no usable answer shows the same message as an unsuccessful one.
        tvReportEmpty.setText(R.string.error_connection_failed);
    }
}
