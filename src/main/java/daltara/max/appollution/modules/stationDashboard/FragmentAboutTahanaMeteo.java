/*
 * Shows a weather-oriented dashboard for one station: an index gauge and range graph, temperature,
 * wind and rain readings, two monitor lists split into air-quality and weather groups, and a grid
 * of monitors that opens a chart when tapped. onCreateView binds the views. onActivityCreated
 * first draws from any station already held, then fetches the station by stId and redraws as its
 * latest index and data arrive, posting each view change with runOnUiThread. sortMadads must run
 * before buildMeteorologyViews, because it refills listMet and sets temp and tempMon, which that
 * method reads.
 */
package daltara.max.appollution.modules.stationDashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import daltara.max.apiadapter.models.Data;
import daltara.max.apiadapter.models.IndexValue;
import daltara.max.apiadapter.models.Monitor;
import daltara.max.apiadapter.models.Station;
import daltara.max.appollution.ApplicationMy;
import daltara.max.appollution.BuildConfig;
import daltara.max.appollution.R;
import daltara.max.appollution.configurations.AppConfig;
import daltara.max.appollution.models.Madad;
import daltara.max.appollution.models.PollutantModeDrawMap;
import daltara.max.appollution.utils.LanguageUtils;
import daltara.max.appollution.utils.LogUtil;
import daltara.max.appollution.views.HelperMyViews;
import daltara.max.appollution.views.MyViews.RangeGraph;
import daltara.max.appollution.views.MyViews.SpeedometerGauge;
import daltara.max.appollution.views.Pickers;

import java.util.ArrayList;
import java.util.List;

public class FragmentAboutTahanaMeteo extends StationDashboardBaseFragment implements AdapterView.OnItemClickListener {


    SpeedometerGauge speedometer;
    RangeGraph rangeGraph;
    ListView lvMet;
    ListView lvMez;
    GridView gvMonitors;
    LinearLayout linearLayoutTemp;
    LinearLayout linearLayoutWind;
    LinearLayout linearLayoutRain_Srad;
    TextView tvTemp;
    TextView tvTempTitle;
    TextView tvWind;
    TextView tvWindTitle;
    TextView tvRain;
    TextView tvRainTitle;
    TextView tvIndex;
    TextView tvIndText;
    Button btIndImg;
    TextView tvAirQualityTitle;

    /**
     * Air-quality monitors, those whose pollutant id is in mezIds; sortMadads clears and refills
     * it on each call.
     */
    List<Monitor> listMez = new ArrayList<>();
    /**
     * Weather monitors, those whose pollutant id is in metIds; buildMeteorologyViews walks this
     * list.
     */
    List<Monitor> listMet = new ArrayList<>();
    AdapterMonitor adapterMez;
    AdapterGridMonitors adapterGridMonitors;
    AdapterMonitor adapterMet;

    /**
     * Position of the pollutant-15 monitor in station.getMonitors() after sortMadads reorders that
     * list; buildMeteorologyViews reads the temperature unit from this position.
     */
    int tempMon;
    /**
     * -9999 means there is no valid temperature, and buildMeteorologyViews then shows "---".
     */
    Float temp = -9999F;

    /**
     * Hands argument setup to the base-class newInstance; the cast assumes that call returns the
     * fragment it was given.
     */
    private static FragmentAboutTahanaMeteo newInstance(int stationId,
                                                  Integer regionId,
                                                  PollutantModeDrawMap pollutantModeDrawMap) {
        FragmentAboutTahanaMeteo fragment = new FragmentAboutTahanaMeteo();
        fragment = (FragmentAboutTahanaMeteo) newInstance(fragment,
                stationId, regionId, pollutantModeDrawMap);
        return fragment;
    }

    /**
     * Unpacks the station's id and region id for the base-class setup; StationDashboardFactory
     * uses this overload.
     */
    public static FragmentAboutTahanaMeteo newInstance(Station station,
                                                 PollutantModeDrawMap pollutantModeDrawMap) {
        FragmentAboutTahanaMeteo fragment = new FragmentAboutTahanaMeteo();
        fragment = (FragmentAboutTahanaMeteo) newInstance(fragment,
                station.getStationId().intValue(), station.getRegionId(), pollutantModeDrawMap);
        return fragment;
    }

    /**
     * Unlike the other factories, this one stores only the id, under the key "stId_ARG", and does
     * not go through the base-class setup.
     */
    public static FragmentAboutTahanaMeteo newInstance(int stId) {
        FragmentAboutTahanaMeteo fragment = new FragmentAboutTahanaMeteo();
        Bundle bn = new Bundle();
        bn.putInt("stId_ARG", stId);
        fragment.setArguments(bn);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        speedometer = view.findViewById(R.id.speedometer);
        rangeGraph = view.findViewById(R.id.rangeGraph);
        lvMet = view.findViewById(R.id.lvMet);
        lvMez = view.findViewById(R.id.lvMez);
        gvMonitors = view.findViewById(R.id.gvMonitors);

        linearLayoutTemp = view.findViewById(R.id.linearLayoutTemp);
        tvTemp = view.findViewById(R.id.tvTemp);
        tvTempTitle = view.findViewById(R.id.tvTempTitle);
        tvWind = view.findViewById(R.id.tvWind);
        tvWindTitle = view.findViewById(R.id.tvWindTitle);
        linearLayoutRain_Srad = view.findViewById(R.id.linearLayoutRain_Srad);
        tvRain= view.findViewById(R.id.tvRain);
        tvRainTitle = view.findViewById(R.id.tvRainTitle);

        tvIndex = view.findViewById(R.id.tvIndex);
        tvIndText= view.findViewById(R.id.tvIndText);
        btIndImg = view.findViewById(R.id.btIndImg);
        tvAirQualityTitle = view.findViewById(R.id.tvAirQualityTitle);
        // These fields are not declared in this class, so they come from the base class; they are
        // bound here so the station callbacks below can fill them.
        tvTahName = view.findViewById(R.id.tvTahanaName);
        tvStationOwner = view.findViewById(R.id.tvStationOwner);
        tvStationRegion = view.findViewById(R.id.tvStationRegion);
        tvDateTime = view.findViewById(R.id.tvDateTime);
        btTahInfo = view.findViewById(R.id.btNameTahInf);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Keeps the fragment instance across configuration changes, so listMez, listMet, temp and
        // tempMon keep their values.
        setRetainInstance(true);

        // When a station is already set, the views are drawn from its cached data at once, before
        // the fetch below refreshes them; sortMadads goes first because the next calls read what
        // it fills.
        if (station != null) {
            LogUtil.e("station= "+station);

            sortMadads(station);
            buildIndexViews(station);
            buildDateTimeViews(station);
            buildMeteorologyViews(station);
            adapterGridMonitors = new AdapterGridMonitors(getActivity(), station);
            gvMonitors.setAdapter(adapterGridMonitors);
            gvMonitors.setOnItemClickListener(this);
        }

        // Fetches the station by stId. Every view change inside the listener is posted to the UI
        // thread, and each callback returns early once the fragment has no activity.
        Station.getStation(stId, new Station.StationReceivedListener() {
            @Override
            public void onStationReceivedListener(final Station station) {
                if (getActivity()==null || station==null)  return;

                getActivity().runOnUiThread(() -> tvTahName.setText(station.getTitle()));
                // Replaces the held station, so the info dialog and the later data callbacks read
                // the fetched instance.
                FragmentAboutTahanaMeteo.this.station = station;

                // The info dialog lists owner, time base, latitude and longitude, each after its
                // label string.
                btTahInfo.setOnClickListener(view -> {
                    StringBuilder stringBuffer = new StringBuilder();
                    stringBuffer.append(getActivity().getResources().getString(R.string.station_owner)).append(station.getOwner())
                            .append("\n").append(getActivity().getResources().getString(R.string.timebase))
                            .append(LanguageUtils.timeBaseFriendlyString(FragmentAboutTahanaMeteo.this.station.getTimeBase(true)))
                            .append("\n").append(getActivity().getResources().getString(R.string.Latitude)).append(station.getLocation().getLatitude())
                            .append("\n").append(getActivity().getResources().getString(R.string.Longitude)).append(station.getLocation().getLongitude())
                            .append("\n");

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(station.getName());
                    alertDialog.setMessage(stringBuffer);
                    alertDialog.setPositiveButton(R.string.continuee, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.create().show();
                });

                // A null entry, or a fragment detached meanwhile, leaves the index views as they are.
                station.index.getLatest( stationIndexEntry -> {
                    if (stationIndexEntry == null || getActivity() == null) return;

                    getActivity().runOnUiThread(() -> buildIndexViews(station));
                });

                // When the latest readings arrive, this redraws the date and time, refills the
                // lists, redraws the weather views, and puts a new grid adapter in place of the
                // old one.
                station.data.getLatest(new Data.DataLatestReceivedListener() {
                    @Override
                    public void onDataLatestReceivedListener(List<Monitor> monitors) {
                        if (getActivity() == null) return;

                        getActivity().runOnUiThread(() -> {

                            buildDateTimeViews(station);
                            // Runs before buildMeteorologyViews so that temp, tempMon and listMet
                            // reflect the new readings.
                            sortMadads(station);
                            buildMeteorologyViews(station);
                            sortMadads(FragmentAboutTahanaMeteo.this.station);

                            // The grid adapter is rebuilt from the held station, not notified, so
                            // it picks up the reordered monitor list.
                            adapterGridMonitors = new AdapterGridMonitors(getActivity(), FragmentAboutTahanaMeteo.this.station);
                            gvMonitors.setAdapter(adapterGridMonitors);
                            gvMonitors.setOnItemClickListener(FragmentAboutTahanaMeteo.this);
                        });

                        monitors.size();

                    }
                });

                // created but never registered
                Data.DataDailyReceivedListener dataDailyReceivedListener = new Data.DataDailyReceivedListener() {
                    @Override
                    public void onDataDailyReceivedListener(List<Monitor> monitors) {
                        if (getActivity() == null) return;

                        getActivity().runOnUiThread(() -> {
                            sortMadads(FragmentAboutTahanaMeteo.this.station);

                            adapterGridMonitors = new AdapterGridMonitors(getActivity(), FragmentAboutTahanaMeteo.this.station);
                            gvMonitors.setAdapter(adapterGridMonitors);
                            gvMonitors.setOnItemClickListener(FragmentAboutTahanaMeteo.this);

                            buildChartsViews(station);
                        });

                    }
                };
            }
        });

        // These adapters wrap the same list objects that sortMadads fills.
        adapterMez = new AdapterMonitor(getActivity(), listMez);
        adapterMez.setNotifyOnChange(true);

        // The lists are attached once here, and sortMadads later changes their contents in place.
        adapterMet = new AdapterMonitor(getActivity(), listMet);
        adapterMet.setNotifyOnChange(true);

        adapterMez.setMonitorList(listMez);
        lvMez.setAdapter(adapterMez);

        adapterMet.setMonitorList(listMet);
        lvMet.setAdapter(adapterMet);
    }

    /**
     * Sets the gauge scale to 0 to 100 with integer labels. It then either shows a placeholder or
     * places the worst index value as a percentage of the span between the first and last bounds
     * of ranges_IND.
     */
    public void buildIndexViews(Station station) {
        speedometer.setLabelConverter(new SpeedometerGauge.LabelConverter() {
                                          @Override
                                          public String getLabelFor(double progress, double maxProgress) {
                                              return String.valueOf((int) Math.round(progress));
                                          }
                                      }
        );
        int MAX_INDEX = 100;
        speedometer.setMaxSpeed(MAX_INDEX);
        // With 100 as the maximum, major ticks fall every 20: 0, 20, 40, 60, 80 and 100.
        speedometer.setMajorTickStep(MAX_INDEX / 5);
        int[] ran = getResources().getIntArray(R.array.ranges_IND);
        int f_color = getResources().getStringArray(R.array.colors_IND).length;
        // No latest index, or a worst value of -9999, shows "---" and hides the gauge, smile
        // button, description and title.
        if (station.getIndexLatest() == null || station.getIndexLatest().getWorstIndex().getValue() == -9999) {
            tvIndex.setVisibility(View.VISIBLE);
            tvIndex.setText("---");
            btIndImg.setVisibility(View.GONE);
            tvIndText.setVisibility(View.GONE);
            tvAirQualityTitle.setVisibility(View.GONE);
            speedometer.setVisibility(View.GONE);
        } else {
            IndexValue indexValue = station.getIndexLatest().getWorstIndex();

            // Despite their names, these are simply the last and first entries of the resource
            // array, and either may be the larger.
            int rangeMaxValue = ran[ran.length - 1];
            int rangeMinValue = ran[0];

            // distance between the first and last range bounds, whatever their order
            int range = rangeMinValue > rangeMaxValue ? rangeMinValue - rangeMaxValue : rangeMaxValue - rangeMinValue;
            // Distance from the last bound as a percentage of the span. With bounds 0 (first) and
            // 50 (last) and a value of 20: range 50, (20 - 50) / 50 * 100 = -60, which the next
            // line turns into 60.
            double speedInPercent = (double) (indexValue.getIndexValue() - rangeMaxValue) / range * 100;
            // Flipping the sign gives the same distance whether the array rises or falls.
            if(speedInPercent<0)speedInPercent= speedInPercent*-1;
            speedometer.setSpeed(speedInPercent, true);
            tvIndText.setVisibility(View.VISIBLE);
            btIndImg.setVisibility(View.VISIBLE);
            btIndImg.setBackgroundResource(Pickers.smileByValue(indexValue.getIndexValue(), true));
            tvIndex.setText(indexValue.getIndexValue(BuildConfig.FLAVOR).toString());

            // The range graph uses a fixed scale of 0 to 50, whatever ranges_IND holds.
            rangeGraph.setMin(0);
            rangeGraph.setMax(50);
            // Integer.parseInt throws NumberFormatException if the flavor-specific value string is
            // not a whole number.
            rangeGraph.setValue(Integer.parseInt(indexValue.getIndexValue(BuildConfig.FLAVOR).toString()));
            tvIndText.setText(Pickers.getIndexDescriptionResource(indexValue));
        }
    }

    /**
     * Maps a value to a percentage of the span between the smaller and the larger of the first and
     * last ranges_IND bounds. With bounds 0 and 200, 50 gives (50 - 0) / 200 * 100 = 25. Equal
     * bounds make nolsto zero, and the floating-point division then yields Infinity or NaN instead
     * of throwing.
     */
    public double convertToNolSto(int convert) {
        double min_values = 0;
        double nolsto = 0;
        int[] rang = getResources().getIntArray(R.array.ranges_IND);
        if (rang[0] > rang[rang.length - 1]) {
            min_values = rang[rang.length - 1];
            nolsto = (rang[0] - min_values);
        } else {
            min_values = rang[0];
            nolsto = (rang[rang.length - 1] - min_values);
        }
        return ((convert - min_values) / (float) nolsto) * 100;
    }

    /**
     * Maps a percentage back to a value, always taking the last bound as the base and first minus
     * last as the span. With first 200 and last 0, 25 gives 25 * 200 / 100 + 0 = 50, which
     * reverses convertToNolSto. With first 0 and last 200, the span is -200, so 25 gives 150.
     */
    public double convertToValue(int convert) {
        int[] rang = getResources().getIntArray(R.array.ranges_IND);
        double min_values = rang[rang.length - 1];
        double nolsto = (rang[0] - min_values);
        return (convert * (float) nolsto) / 100 + min_values;
    }

    /**
     * Writes the temperature from temp, then handles wind speed (pollutant 19) and rain (37) in
     * listMet; other weather monitors change no view here.
     */
    public void buildMeteorologyViews(Station station) {


        if (temp == -9999) {
            tvTemp.setText("---");
        } else {
         // tempMon points into station.getMonitors() as sortMadads last ordered it, so the unit
         // comes from the same monitor as temp.
         tvTemp.setText(HelperMyViews.designValUnits(temp.toString(), station.getMonitors().get(tempMon).getUnits(), "#FFFFFF", null));
        }

        for (Monitor s : listMet) {
            switch (s.getPollutantId()) {
                // Wind speed is drawn as text on an arrow, and the arrow's angle comes from the
                // pollutant-20 monitor.
                case 19:


                  // No reading, -9999, or an invalid reading shows "---".
                  if ((s.getMonitorLatestValue() == null || s.getMonitorLatestValue().getValue() == -9999) || !s.getMonitorLatestValue().isValid()) {
                        tvWind.setText("---");
                    } else {
                        tvWind.setText("");



                        // The stored "Coming From" choice decides whether the arrow is turned
                        // around.
                        SharedPreferences sharedPMC = ApplicationMy.getContext().getSharedPreferences("Vaymaks", Context.MODE_PRIVATE);
                        // 400 stays as the angle when no valid pollutant-20 monitor is found.
                        float rotationDegrees = 400;
                        for (int i = 0; i < listMet.size(); i++) {
                            if (listMet.get(i).getMonitorLatestValue()==null) continue;

                            if (listMet.get(i).getPollutantId().equals(20) && listMet.get(i).getMonitorLatestValue().isValid()) {
                                // When the stored preference matches the coming_from string
                                // (matches() treats that string as a regex), 180 is added. A
                                // direction of 270 becomes 450, which the next line reduces to 90.
                                rotationDegrees = (sharedPMC.getString("Coming From", "").matches(ApplicationMy.getContext().getString(R.string.coming_from)))
                                        ? Math.round(listMet.get(i).getMonitorLatestValue().getValue()) + 180 : Math.round((listMet.get(i).getMonitorLatestValue().getValue()));
                                rotationDegrees = rotationDegrees % 360;
                                break;
                            }
                        }

                        // Draws a 55 by 55 arrow bitmap, rotated and labelled with the speed, and
                        // sets it as the wind view's background.
                        tvWind.setBackground(new BitmapDrawable(ApplicationMy.getAppContext().getResources(),
                                HelperMyViews.drawArrowText(ApplicationMy.getAppContext(), 55, 55,
                                        s.getMonitorLatestValue().getValueStringRepresentationWithCheckIntOrFloat(s, true),
                                        ApplicationMy.getAppContext().getResources().getColor(R.color.white), rotationDegrees)));

}
                    break;
                case 37:

                    // Readings below 0.5 are handled like missing ones.
                    if ((s.getMonitorLatestValue() == null || s.getMonitorLatestValue().getValue() == -9999 || s.getMonitorLatestValue().getValue() < 0.5) || !s.getMonitorLatestValue().isValid()) {
                        tvRain.setText("---");

                        // no rain reading: show solar radiation instead when available
                        for (int i = 0; i < listMet.size(); i++) {
                            if(listMet.get(i).getMonitorLatestValue()==null) continue;

                            if (listMet.get(i).getPollutantId().equals(38)  && listMet.get(i).getMonitorLatestValue().isValid()) {

                                ((TextView)getView().findViewById(R.id.tvRainTitle)).setText("Srad");

                                // Shows the first valid pollutant-38 reading in place of rain.
                                tvRain.setText(listMet.get(i).getMonitorLatestValue().getValueStringRepresentationWithCheckIntOrFloat(listMet.get(i), true)
                                );
                                break;
}
                        }
                    } else {
                        // Sets the title back to rain, because an earlier call may have switched
                        // it to "Srad".
                        tvRainTitle.setText(R.string.rain);
                        tvRain.setVisibility(View.VISIBLE);
                        tvRain.setText(
HelperMyViews.designValUnits(s.getMonitorLatestValue().getValueStringRepresentationWithCheckIntOrFloat(s, true)
                                        , s.getUnits(), "#FFFFFF", null));
                    }

                    break;
            }
        }
    }

    /**
     * Fills listMez and listMet anew, and sets temp and tempMon from the pollutant-15 monitor.
     */
    public void sortMadads(Station station) {
        // Reorders the station's monitors by the configured meteo-mode pollutant ids before
        // sorting, so tempMon indexes the reordered list.
        station.sortMonitorsByPollIdsList(null, Madad.getPollIdList(AppConfig.Companion.getMeteoModeMenu(pollutantModeDrawMap)));
        int[] metIds = {15, 18, 20, 19, 36, 38, 37};
        // The two id sets share no value, so each monitor lands in at most one list, and monitors
        // with other ids land in neither.
        int[] mezIds = {9, 8, 1, 3, 2, 4, 22, 21, 98, 99, 24};
        int i, j;
        List<Monitor> monitorList = station.getMonitors();
        listMez.clear();
        listMet.clear();
        for (i = 0; i < monitorList.size(); i++) {
            boolean added = false;
            // The limits 11 and 7 are the lengths of mezIds and metIds; changing either array
            // means changing these bounds.
            for (j = 0; j < 11 && !added; j++) {
                if (monitorList.get(i).getPollutantId().equals(mezIds[j])) {
                    listMez.add(monitorList.get(i));
                    added = true;
                }
            }
            for (j = 0; j < 7 && !added; j++) {
                if (monitorList.get(i).getPollutantId().equals(metIds[j])) {
                    listMet.add(monitorList.get(i));
                    added = true;
                    // If several pollutant-15 monitors exist, the last one sets temp and tempMon.
                    if (metIds[j] == 15) {
                        tempMon = i;
                        if (monitorList.get(i).getMonitorLatestValue() == null || !monitorList.get(i).getMonitorLatestValue().isValid()) {
                            temp = -9999F;
                        } else
                            temp = monitorList.get(i).getMonitorLatestValue().getValue();
                    }
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the chart for the monitor under the tapped grid cell.
        this.openMonitorChartFragment(adapterGridMonitors.getItem(position));
    }

    public void buildChartsViews(Station station){
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about_tahana_meteo;
    }
}
