/*
 * Draws the loaded regions' stations on a Google map as clustered icons coloured for the chosen
 * mode and pollutant, plus saved tile and boundary layers, a legend and a mode menu. onCreateView
 * binds the views, the buttons and a LayerManage, then asks for the map. onMapReady builds the
 * cluster manager and only then selects Index mode, requests the regions' indexes and advisories,
 * and draws the saved layers. selectMadad replaces the static pollutantModeDrawMap that dashboards
 * receive. Later layer saves arrive through a preference listener that onMapReady registers and
 * onDestroyView removes.
 */
package daltara.max.appollution.modules.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

import daltara.max.apiadapter.models.Advisory;
import daltara.max.apiadapter.models.BoundaryGeoJson;
import daltara.max.apiadapter.models.IndexValue;
import daltara.max.apiadapter.models.Querires.Style;
import daltara.max.apiadapter.models.Region;
import daltara.max.apiadapter.models.Station;
import daltara.max.apiadapter.models.layers.Layer;
import daltara.max.appollution.MSP;
import daltara.max.appollution.R;
import daltara.max.appollution.configurations.AppConfig;
import daltara.max.appollution.models.DrawMapMode;
import daltara.max.appollution.models.Madad;
import daltara.max.appollution.models.PollutantModeDrawMap;
import daltara.max.appollution.modules.stationDashboard.StationDashboardBaseFragment;
import daltara.max.appollution.utils.ConstAppollution;
import daltara.max.appollution.views.MyViews.LegendView;
import daltara.max.appollution.views.MyViews.MapModeButton;
import daltara.max.appollution.views.MyViews.SmileGradientDrawable;
import daltara.max.appollution.views.Pickers;

/**
 * The Google map of the stations: each station in the colour of its index for the chosen mode and
 * pollutant, the site's layers (tiles, region boundaries, forecast stations), the legend and the
 * advisory banner.
 */
public class MapGoogleFragment extends MapBaseFragment implements OnMapReadyCallback {

    private static final String SITE = "Oregon";
    /**
     * Each of these ids gets the same click handler, and all of them are deselected before one is
     * marked as selected.
     */
    private static final int[] MODE_BUTTONS = {R.id.btIndex, R.id.btMezahmim, R.id.btMeteo, R.id.btForecast};

    GoogleMap googleMap;
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    LayerManage layerManage;
    View btnlastPressed;
    List<Madad> listMadads;
    private LinearLayout llModeMenu;
    private FrameLayout flLegend;
    /**
     * Tells whether this view's map already has the tile overlay. showTiles uses it to add the
     * overlay once and to clear the tiles on later saves.
     */
    private boolean tilesShown;
    /**
     * The polygons currently on the map, kept so that drawBoundaries can remove them before
     * drawing a new set.
     */
    final List<Polygon> boundaries = new ArrayList<>();
    /**
     * A save under ALL_THE_LAYERS redraws the tiles, and a save under BOUNDARY_QUERIES redraws the
     * boundaries. Saves under any other key are ignored.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener layersSaved = (prefs, key) -> {
        if ("ALL_THE_LAYERS".equals(key)) {
            showTiles();
        } else if ("BOUNDARY_QUERIES".equals(key)) {
            drawBoundaries();
        }
    };

    public static MapGoogleFragment newInstance() {
        return new MapGoogleFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_google, container, false);
        advisoryLayout = view.findViewById(R.id.advisoryLayout);
        progressBar = view.findViewById(R.id.progressBar);
        tvProgressBar = view.findViewById(R.id.tvProgressBar);
        llModeMenu = view.findViewById(R.id.llModeMenu);
        flLegend = view.findViewById(R.id.flLegend);
        // A tap on the legend opens its info dialog only once LayerManage has found a layer.
        flLegend.setOnClickListener(v -> {
            if (layerManage.getFindLayer() != null) {
                layerManage.openLegendInfoDialog(getLayoutInflater(), requireContext());
            }
        });
        for (int id : MODE_BUTTONS) {
            view.findViewById(id).setOnClickListener(this::onModeButton);
        }
        // A new LayerManage is made for each view, tied to the SITE name.
        layerManage = new LayerManage(SITE, requireContext());
        // a new view's map has no tiles yet
        tilesShown = false;
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // All map setup waits for onMapReady. Until then googleMap and mClusterManager are null.
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        googleMap = map;
        // A map type that setMapType stored before the map was ready is applied here.
        googleMap.setMapType(mapType);
        // The camera opens at zoom 7.5 over the middle of all the stations.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center(), 7.5f));
        mClusterManager = new ClusterManager<>(requireContext(), googleMap);
        mClusterManager.setRenderer(new StationRenderer(requireContext(), googleMap, mClusterManager));
        // Camera-idle events go to the cluster manager, so the markers are reclustered after each
        // zoom or pan.
        googleMap.setOnCameraIdleListener(mClusterManager);
        // a station's dashboard; the forecast layer's stations have none
        mClusterManager.setOnClusterItemClickListener(item -> {
            // Returning false leaves the click to the map's default handling instead of opening a
            // dashboard.
            if (item.station.getStationId() == null) {
                return false;
            }
            StationDashboardBaseFragment.showStationDashboard(requireActivity().getSupportFragmentManager(), item.station, pollutantModeDrawMap);
            return true;
        });
        // Index is the starting mode. It adds cluster items, so it must run after the cluster
        // manager is built.
        onModeButton(requireView().findViewById(R.id.btIndex));
        loadStations();
        // the advisories of all regions
        Advisory.getAdvisory(null, new AdvisoryListener(this));
        // The listener is registered only once the map exists, because its redraws use googleMap.
        MSP.getInstance().registerOnChangeListener(layersSaved);
        // Whatever is already saved is drawn now. Later saves under the same keys redraw through
        // layersSaved.
        showTiles();
        drawBoundaries();
        layerManage.findAllTheLayers();
        layerManage.getForecastLayer();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed with the view, because its redraws touch this view's map and
        // polygons.
        MSP.getInstance().unregisterOnChangeListener(layersSaved);
        super.onDestroyView();
    }

    /**
     * Asks each region's latest index; the progress shows how many have answered.
     */
    void loadStations() {
        // With no regions there is no progress dialog and no request.
        if (regionListGlobal.isEmpty()) {
            return;
        }
        // The bar gets one step per region, so 4 regions give a max of 4.
        progressBar.setMax(regionListGlobal.size());
        // A progress dialog covers the map while the region requests run.
        progressMarkersDialog = ProgressDialog.show(requireContext(), null, getString(R.string.loading_status));
        int hoursBack = getResources().getInteger(R.integer.HoursBackLatestData_IndexStation);
        for (Region region : regionListGlobal) {
            // One request is made per region, each with its own listener bound to this fragment
            // and that region.
            region.index.getLatestIndexAllByRegionId(region, hoursBack, new RegionIndexListener(this, region));
        }
    }

    /**
     * The middle of the stations.
     */
    private LatLng center() {
        // The bounds take in every station of every region.
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (Station station : Station.getStationsFromRegions(regionListGlobal)) {
            bounds.include(new LatLng(station.getLocation().getLatitude(), station.getLocation().getLongitude()));
        }
        // With no regions the bounds are not built and (0,0) is returned. For stations at
        // latitudes 44 and 46, the centre's latitude is 45.
        return regionListGlobal.isEmpty() ? new LatLng(0, 0) : bounds.build().getCenter();
    }

    /**
     * A mode button: its pollutant menu, its first pollutant drawn.
     */
    void onModeButton(View button) {
        btnlastPressed = button;
        // The draw mode is derived from the pressed button's id, and any button other than the
        // three named ones falls back to the index menu.
        DrawMapMode mode = PollutantModeDrawMap.Utils.initDrawMapMode(button.getId());
        if (button.getId() == R.id.btMezahmim) {
            listMadads = AppConfig.Companion.getPollutantsModeMenu(pollutantModeDrawMap);
        } else if (button.getId() == R.id.btMeteo) {
            listMadads = AppConfig.Companion.getMeteoModeMenu(pollutantModeDrawMap);
        } else if (button.getId() == R.id.btForecast) {
            // The forecast menu is a copy of LayerManage's list, so edits here do not reach it.
            listMadads = new ArrayList<>(layerManage.getListMadads(requireActivity()));
        } else {
            listMadads = AppConfig.Companion.getIndexModeMenu(pollutantModeDrawMap);
        }
        for (int id : MODE_BUTTONS) {
            requireView().findViewById(id).setSelected(false);
        }
        // The old menu's views are dropped before the new menu is built.
        llModeMenu.removeAllViews();
        for (Madad madad : listMadads) {
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_map_mode_menu, llModeMenu, false);
            item.setText(madad.getMadadName());
            // Each menu item captures its own button, mode and madad, so a tap redraws with
            // exactly that entry.
            item.setOnClickListener(v -> selectMadad((MapModeButton) button, mode, madad));
            llModeMenu.addView(item);
        }
        // The menu's first entry is drawn at once.
        selectMadad((MapModeButton) button, mode, listMadads.get(0));
    }

    private void selectMadad(MapModeButton button, DrawMapMode mode, Madad madad) {
        // A new object replaces the static one, so dashboards opened from now on get this mode and
        // pollutant.
        pollutantModeDrawMap = new PollutantModeDrawMap().initialise(madad.getMadadId(), madad.getMadadName(), mode, madad.getMadadTargets());
        monPollIdDraw = madad.getMadadId();
        button.setMapModePollutant(madad.getMadadName()).setSelected(true);
        for (int i = 0; i < llModeMenu.getChildCount(); i++) {
            // Menu views were added in list order, so child i matches listMadads entry i, and only
            // the chosen entry is highlighted.
            llModeMenu.getChildAt(i).setSelected(listMadads.get(i) == madad);
        }
        if (mode == DrawMapMode.Forecast) {
            // In forecast mode the madad id is used as the day index into each station's values.
            drawForecastStations(madad.getMadadId());
        } else {
            drawStationsFromGlobalRegions(madad.getMadadId());
        }
        showLegend(mode, madad.getMadadId());
    }

    /**
     * Redraws every station of the regions for the pollutant.
     */
    void drawStationsFromGlobalRegions(int pollutantId) {
        // Old markers are cleared before all stations are added again, and cluster() then renders
        // the new set.
        mClusterManager.clearItems();
        for (Station station : Station.getStationsFromRegions(regionListGlobal)) {
            drawStation(pollutantId, station);
        }
        mClusterManager.cluster();
    }

    @Override
    void drawStation(int pollutantId, Station station) {
        IndexValue index = station.getIndexByPollutantId(pollutantId);
        // A station without an index for this pollutant gets the icon for
        // ConstAppollution.InvalidValue.
        SmileGradientDrawable icon = index != null ? new SmileGradientDrawable(requireContext(), index)
                : new SmileGradientDrawable(requireContext(), ConstAppollution.InvalidValue);
        mClusterManager.addItem(new StationMarker(station, icon.toBitmap()));
    }

    /**
     * The forecast layer's stations, each in the colour of its forecast index for the day.
     */
    private void drawForecastStations(int day) {
        mClusterManager.clearItems();
        for (Station station : layerManage.getStationMarkerRssList()) {
            // The day picks the station's value: day 0 reads values[0].
            mClusterManager.addItem(new StationMarker(station, new SmileGradientDrawable(requireContext(), station.values[day]).toBitmap()));
        }
        mClusterManager.cluster();
    }

    /**
     * The colours of the pollutant's ranges, or of the forecast index 1 to 10.
     */
    private void showLegend(DrawMapMode mode, int pollutantId) {
        String[] colors;
        String[] values;
        if (mode == DrawMapMode.Forecast) {
            // The forecast legend has ten entries labelled 1 to 10. The colour's alpha is masked
            // off, so 0xFF00FF00 becomes #00FF00.
            colors = new String[10];
            values = new String[10];
            for (int i = 0; i < 10; i++) {
                colors[i] = String.format("#%06X", 0xFFFFFF & LayerManage.getIndexColor(i + 1));
                values[i] = String.valueOf(i + 1);
            }
        } else {
            // The returned hex is not used. The call is made for the same id ahead of the two
            // argument-free getters below. Index mode passes the fixed id 321 instead of the
            // pollutant.
            Pickers.getColorHexByValAndPollId(0f, mode == DrawMapMode.Index ? 321 : pollutantId);
            colors = Pickers.getColorsArrayByPollId();
            Float[] ranges = Pickers.getRangesArrayByPollId();
            values = new String[colors.length];
            for (int i = 0; i < colors.length; i++) {
                // Colours beyond the ranges get blank labels. With 6 colours and 5 ranges, the
                // first 5 show rounded numbers and the sixth is empty.
                values[i] = i < ranges.length ? String.valueOf(Math.round(ranges[i])) : "";
            }
        }
        flLegend.removeAllViews();
        // An empty palette leaves the legend frame empty.
        if (colors.length > 0) {
            flLegend.addView(new LegendView(requireContext(), colors, values));
        }
    }

    /**
     * The site's tile layer, shown once; saved again from the server, its tiles are fetched anew.
     */
    private void showTiles() {
        ArrayList<Layer> layers = layerManage.getLayersFromSharedPreferences();
        if (layers == null) {
            return;
        }
        for (Layer layer : layers) {
            // Only the first layer with format type 0 is handled, and it is treated as the tile
            // layer.
            if (layer.getFormatTypeId() == 0) {
                // When the overlay is already on this map, a later save clears its tiles instead
                // of adding a second overlay.
                if (tilesShown) {
                    layerManage.clearTile();
                } else {
                    layerManage.showTheZXY(googleMap, layer);
                    tilesShown = true;
                }
                return;
            }
        }
    }

    /**
     * The saved boundary GeoJSON's polygons in the colours of its query's style.
     */
    private void drawBoundaries() {
        BoundaryGeoJson geoJson = MSP.getInstance().getGeojson("BOUNDARY_GEOJSON");
        Style style = MSP.getInstance().getQueries("BOUNDARY_QUERIES") == null ? null
                : MSP.getInstance().getQueries("BOUNDARY_QUERIES").getStyle();
        // Old polygons are removed first, so a missing or hidden boundary leaves none on the map.
        for (Polygon polygon : boundaries) {
            polygon.remove();
        }
        boundaries.clear();
        // Only an explicit false for visible hides the boundaries, while a null visible value
        // still draws them.
        if (geoJson == null || geoJson.getFeatures() == null || style == null || Boolean.FALSE.equals(style.getVisible())) {
            return;
        }
        for (JsonObject feature : geoJson.getFeatures()) {
            JsonObject geometry = feature.getAsJsonObject("geometry");
            // Geometries of any type other than Polygon are skipped.
            if (!"Polygon".equals(geometry.get("type").getAsString())) {
                continue;
            }
            PolygonOptions polygon = new PolygonOptions()
                    .fillColor(layerManage.convertRgbaStringToColor(style.getColor()))
                    .strokeColor(layerManage.convertRgbaStringToColor(style.getBorder()))
                    .strokeWidth(2);
            // Only the first ring of coordinates is drawn. GeoJSON puts longitude first, so
            // [-122.6, 45.5] becomes LatLng(45.5, -122.6).
            for (JsonElement point : geometry.getAsJsonArray("coordinates").get(0).getAsJsonArray()) {
                JsonArray lonLat = point.getAsJsonArray();
                polygon.add(new LatLng(lonLat.get(1).getAsDouble(), lonLat.get(0).getAsDouble()));
            }
            // Each added polygon is kept, so the next redraw can remove it.
            boundaries.add(googleMap.addPolygon(polygon));
        }
    }

    @Override
    public void setMapType(int mapType) {
        this.mapType = mapType;
        // Before the map is ready the type is only stored, and onMapReady applies it.
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }
    }

    /**
     * Draws each station with its own icon.
     */
    static class StationRenderer extends DefaultClusterRenderer<StationMarker> {

        StationRenderer(Context context, GoogleMap map, ClusterManager<StationMarker> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(@NonNull StationMarker item, @NonNull MarkerOptions markerOptions) {
            // Each marker uses the bitmap computed when the station was added, with the station's
            // name as its title.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.icon)).title(item.getTitle());
        }
    }
}
