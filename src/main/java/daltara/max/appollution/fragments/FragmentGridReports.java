/*
 * Shows the available reports in a grid fed by AdapterGridReports and opens the chosen one as a
 * FragmentReportDataUniversal. onCreateView finds the GridView, and onActivityCreated then
 * attaches the adapter and this fragment as click listener, so that order is required. A click
 * maps the grid position to a report and a pollutant id, and the new fragment is added over
 * content_frame with card flip animations and a back stack entry, so Back returns to the grid.
 * When the adapter holds exactly one report, that click is simulated on first creation. The
 * options menu is adjusted according to the host activity's navigation drawer.
 */
package daltara.max.appollution.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import daltara.max.appollution.R;
import daltara.max.appollution.modules.map.MapBaseActivity;
import daltara.max.appollution.modules.reports.AdapterGridReports;
import daltara.max.appollution.utils.ConstAppollution;

import java.util.Objects;

/**
 * A {@link Fragment} showing the available reports in a grid.
 * Use the {@link FragmentGridReports#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentGridReports extends Fragment implements AdapterView.OnItemClickListener {

    public static String TAG = FragmentGridReports.class.getCanonicalName();

    protected GridView gvReports;
    protected AdapterGridReports adapterGridReports;

    public FragmentGridReports() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FragmentGridReports.
     */
    public static FragmentGridReports newInstance() {
        FragmentGridReports fragment = new FragmentGridReports();
        return fragment;
    }

    /**
     * Adds rather than replaces, so the fragment already in content_frame stays beneath. The four
     * animations are enter and exit, then the pop enter and pop exit used when Back removes the
     * fragment. This method and onItemClick both use FragmentReportDataUniversal as the tag and as
     * the back stack name.
     */
    public static void showFragment(FragmentManager fragmentManager, FragmentGridReports fragment) {
        FragmentTransaction fragmentTrasaction = fragmentManager.beginTransaction();
        fragmentTrasaction.setCustomAnimations(R.animator.card_flip_right_in,
                R.animator.card_flip_right_out,
                R.animator.card_flip_left_in,
                R.animator.card_flip_left_out);
        fragmentTrasaction.addToBackStack("FragmentReportDataUniversal");
        fragmentTrasaction.add(R.id.content_frame, fragment, "FragmentReportDataUniversal");
        fragmentTrasaction.commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_grid_reports, container, false);
        // Must be set here, because onActivityCreated dereferences gvReports right after.
        gvReports = rootView.findViewById(R.id.gvReports);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across configuration changes; the view is still rebuilt, so
        // onCreateView and this method run again and reattach the adapter.
        this.setRetainInstance(true);
        // Needed for onPrepareOptionsMenu below to be called.
        this.setHasOptionsMenu(true);

        getArguments();
        adapterGridReports = new AdapterGridReports(getActivity());
        gvReports.setAdapter(adapterGridReports);
        gvReports.setOnItemClickListener(this);

        // With a single report, open it directly; on a recreation it is already open
        if (adapterGridReports.getCount() == 1 && savedInstanceState == null) {
            // performItemClick calls this fragment's onItemClick at once; the view is built
            // without a parent only to satisfy its signature, since onItemClick uses only the
            // position.
            View view = gvReports.getAdapter().getView(0, null, null);
            gvReports.performItemClick(view, 0, gvReports.getAdapter().getItemId(0));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position that matches no report falls back to monitoring data with pollutant 0.
        ConstAppollution.Reports reportId = ConstAppollution.Reports.reports_monitoring_data_1h;
        int pollutantId = 0;
        // Checks run in order, and the first report whose reportId equals the position wins; for
        // example, a position equal to reports_ozone_avg_8h.reportId() selects that report with
        // pollutant id 2.
        if (position == reportId.reportId()) {
            reportId = ConstAppollution.Reports.reports_monitoring_data_1h;
            pollutantId = 0;
        } else if (position == ConstAppollution.Reports.reports_aqi_avg_1h.reportId()) {
            reportId = ConstAppollution.Reports.reports_aqi_avg_1h;
            pollutantId = 321;
        } else if (position == ConstAppollution.Reports.reports_ozone_avg_8h.reportId()) {
            reportId = ConstAppollution.Reports.reports_ozone_avg_8h;
            pollutantId = 2;
        } else if (position == ConstAppollution.Reports.reports_pm25_avg_24h.reportId()) {
            reportId = ConstAppollution.Reports.reports_pm25_avg_24h;
            pollutantId = 21;
        } else if (position == ConstAppollution.Reports.reports_aqi_highest.reportId()) {
            reportId = ConstAppollution.Reports.reports_aqi_highest;
            pollutantId = 321;
        } else if (position == ConstAppollution.Reports.reports_pm25_highest.reportId()) {
            reportId = ConstAppollution.Reports.reports_pm25_highest;
            pollutantId = 21;
        } else if (position == ConstAppollution.Reports.reports_ozone_highest.reportId()) {
            reportId = ConstAppollution.Reports.reports_ozone_highest;
            pollutantId = 2;
        }

        // Only the report id and the pollutant id are handed on, and the grid fragment stays in
        // place because the transaction adds.
        FragmentReportDataUniversal fragment = FragmentReportDataUniversal.newInstance(reportId.reportId(), pollutantId);

        FragmentActivity activity = getActivity();
        // Throws NullPointerException if the fragment is no longer attached, for example when a
        // click arrives after detach.
        Objects.requireNonNull(activity);
        FragmentTransaction fragmentTrasaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTrasaction.setCustomAnimations(R.animator.card_flip_right_in,
                R.animator.card_flip_right_out,
                R.animator.card_flip_left_in,
                R.animator.card_flip_left_out);
        fragmentTrasaction.addToBackStack("FragmentReportDataUniversal");
        fragmentTrasaction.add(R.id.content_frame, fragment, "FragmentReportDataUniversal");
        fragmentTrasaction.commit();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The cast throws ClassCastException unless the host is a MapBaseActivity. While its
        // drawer is closed, Wind and StationFav are hidden and the four navigation items are
        // enabled; while it is open, the menu goes to the superclass unchanged.
        if (!((MapBaseActivity) FragmentGridReports.this.getActivity()).mNavigationDrawerFragment.isDrawerOpen()) {
            MenuItem item;

            // findItem returns null when the inflated menu lacks the id, and the next call would
            // then throw NullPointerException.
            item = menu.findItem(R.id.menu_Wind);
            item.setVisible(false);
            item = menu.findItem(R.id.menu_StationFav);
            item.setVisible(false);

            item = menu.findItem(R.id.menu_MyStations);
            item.setEnabled(true);
            item = menu.findItem(R.id.menu_List);
            item.setEnabled(true);

            item = menu.findItem(R.id.menu_Map);
            item.setEnabled(true);

            item = menu.findItem(R.id.menu_Reports);
            item.setEnabled(true);

        } else {
            super.onPrepareOptionsMenu(menu);
        }
    }
}
