/*
 * Loads map layer definitions from the API, keeps the ones meant for platform 2, and turns them
 * into map content. The layers are sorted by format type id: 0 is drawn as an XYZ tile overlay, 3
 * leads to boundary queries and GeoJSON, and 4 is read as an RSS forecast feed. The Retrofit
 * callbacks share state through fields. findLayer is set by the get*Layer callbacks and read by
 * getAllStation and openLegendInfoDialog, and responseQuery is set by getQueries and read by
 * getGeoJson. showTheZXY must run before swapTiles or clearTile, because it supplies map, url and
 * the first overlay. Results are kept through MSP: the filtered layer list, the boundary GeoJSON
 * and the boundary query.
 */
package daltara.max.appollution.modules.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.gson.reflect.TypeToken;

import daltara.max.apiadapter.models.BoundaryGeoJson;
import daltara.max.apiadapter.models.Location;
import daltara.max.apiadapter.models.Querires.Queries;
import daltara.max.apiadapter.models.Station;
import daltara.max.apiadapter.models.layers.Layer;
import daltara.max.apiadapter.network.ApiClient;
import daltara.max.apiadapter.utils.LogUtil;
import daltara.max.appollution.MSP;
import daltara.max.appollution.R;
import daltara.max.appollution.models.Madad;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LayerManage {

    /**
     * Decides which endpoint findAllTheLayers calls: "main" uses the call without a site name, and
     * any other value is passed to getLayers. The no-argument constructor leaves it null, and
     * findAllTheLayers then fails on equals, so it must be set first.
     */
    private String siteName = null;
    private Context context;
    /**
     * Written by whichever get*Layer callback matched last, or by setFindLayer. Read by
     * getAllStation (forecast url and station titles) and by openLegendInfoDialog (legend).
     */
    private Layer findLayer;
    /**
     * Filled by getListMadads with five day entries, ids 0 to 4.
     */
    private List<Madad> listMadadsForecast = new ArrayList<>();
    /**
     * Stations parsed from the forecast feed. Each getAllStation run assigns a fresh list before
     * parsing.
     */
    private ArrayList<Station> stationMarkerRssList = new ArrayList<Station>();
    /**
     * Last query taken from a getQueries response. getGeoJson stores it under "BOUNDARY_QUERIES"
     * when its own response arrives.
     */
    private Queries responseQuery;
    private JSONObject jsonObject;
    /**
     * saveTheLayers only appends to this list, and setAllTheLayers replaces it.
     */
    private ArrayList<Layer> allTheLayers = new ArrayList<>();
    /**
     * Tile URL template holding {z}, {x} and {y} placeholders, set by showTheZXY and read lazily
     * by each tile request.
     */
    private String url;

    private TileOverlay overlay1;
    /**
     * The overlay added by swapTiles. It is removed before a new one is added, so this class keeps
     * at most one tile overlay on the map.
     */
    private TileOverlay overlay2;
    private GoogleMap map;
    private TileOverlay tileOverlay;
    private TileOverlay backTileOverlay;
    private boolean lock = true;

    public LayerManage() {
    }

    public LayerManage(String site, Context context) {
        this.siteName = site;
        this.context = context;
    }

    /**
     * Adds a tile overlay built from the current url to the map, in place of the one added before.
     */
    public void swapTiles() {
        Log.d("pttt", "in swapTiles");
        // Removing first stops overlays stacking when showTheZXY is called for another layer. On
        // the first call overlay2 is still null.
        if (overlay2 != null) {
            overlay2.remove();
        }
        // map must already be set by showTheZXY, since calling addTileOverlay on a null map throws
        // NullPointerException.
        overlay2 = map.addTileOverlay(new TileOverlayOptions().tileProvider(createTile(2)));
    }

    /**
     * Creates a URL tile provider for the current url, or null if no url is set.
     */

    public TileProvider createTile(final int img) {
        if (url != null) {
            Log.d("pttt", "in createTile -> url = " + url);
            // Tiles are requested at 256x256 pixels.
            return new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int zoom) {

                    // Placeholders are filled per tile request. For example,
                    // "tiles/{z}/{x}/{y}.png" at zoom 5, x 17, y 10 becomes "tiles/5/17/10.png".
                    String tileUrl = url.replace("{z}", String.valueOf(zoom))
                            .replace("{x}", String.valueOf(x))
                            .replace("{y}", String.valueOf(y));
                    try {
                        return new URL(tileUrl);
                    } catch (MalformedURLException e) {
                        // getTileUrl cannot throw a checked exception, so a malformed template is
                        // rethrown as an unchecked AssertionError.
                        throw new AssertionError(e);
                    }
                }
            };
        } else {
            return null;
        }
    }

    public void setResponseQuery(Queries query) {
        responseQuery = query;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public ArrayList<Layer> getAllTheLayers() {
        return allTheLayers;
    }

    public void setAllTheLayers(ArrayList<Layer> allTheLayers) {
        this.allTheLayers = allTheLayers;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Runs asynchronously: the method returns at once, and layers reach allTheLayers only later,
     * through saveTheLayers in onResponse.
     */
    public void findAllTheLayers() {
        if (siteName.equals("main")) {
            Log.d("pttt", "siteName.equals(\"main\")");
            ApiClient.getApi().getLayersWithOutSiteName().enqueue(new Callback<List<Layer>>() {
                @Override
                public void onResponse(Call<List<Layer>> call, Response<List<Layer>> response) {
                    // A non-2xx status or a null body leaves allTheLayers and the stored list
                    // unchanged. Failures are only logged.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            Log.d("pttt", "1. in response.body()!=null " + call.request().url().toString());
                            List<Layer> listLayer = response.body();
                            saveTheLayers(listLayer);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<Layer>> call, Throwable t) {
                    Log.d("pttt", "in findAllTheLayers -> onFailure" + t.getMessage());
                }
            });
        } else {
            Log.d("pttt", "siteName not equals(\"main\")");
            ApiClient.getApi().getLayers(siteName).enqueue(new Callback<List<Layer>>() {
                @Override
                public void onResponse(Call<List<Layer>> call, Response<List<Layer>> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            Log.d("pttt", "2. in response.body()!=null" + call.request().url().toString());
                            List<Layer> listLayer = response.body();
                            saveTheLayers(listLayer);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<Layer>> call, Throwable t) {
                    Log.d("pttt", "in findAllTheLayers -> onFailure" + t.getMessage());
                }
            });
        }
    }

    /**
     * A layer is kept only if its platform array holds 2. Format 0 is kept only when it has a url,
     * while 4 and 3 are always kept. Format 3 also starts getQueries, and any other format id is
     * dropped.
     */
    private void saveTheLayers(List<Layer> listLayer) {
        for (Layer layer : listLayer) {
            if (checkPlatform(layer)) {

                switch (layer.getFormatTypeId()) {
                    case 0:
                        if (layer.getProperties().getUrl() != null) {
                            allTheLayers.add(layer);
                            Log.d("pttt", "find XYZ layer layer = " + layer.toString());
                        }
                        break;
                    case 4:
                        allTheLayers.add(layer);
                        Log.d("pttt", "find FORECAST layer layer = " + layer.toString());
                        break;
                    case 3:
                        allTheLayers.add(layer);
                        // Each boundary layer starts its own request chain. All of them write the
                        // same responseQuery field and the same MSP keys, so whichever response
                        // completes last decides the stored boundary.
                        getQueries(layer.getId());
                        Log.d("pttt", "find BOUNDARY layer layer = " + layer.toString());

                        break;
                }

            }

        }

        // An empty result keeps whatever list was stored before, rather than overwriting it with
        // an empty one.
        if (!allTheLayers.isEmpty()) {
            saveLayersInSharedPreferences();
        }
    }

    /**
     * Returns true as soon as any entry equals 2. For example, {1, 2} gives true, while {1} or an
     * empty array gives false.
     */
    private boolean checkPlatform(Layer layer) {
        for (int i = 0; i < layer.getPlatform().length; i++) {
            if (layer.getPlatform()[i] == 2) {
                return true;
            }
        }
        return false;
    }

    public void saveLayersInSharedPreferences() {
        // Uses the same key that getLayersFromSharedPreferences reads.
        MSP.getInstance().putArray("ALL_THE_LAYERS", allTheLayers);
    }

    public ArrayList<Layer> getLayersFromSharedPreferences() {
        // The anonymous TypeToken subclass keeps the generic ArrayList<Layer> type, which erasure
        // would otherwise lose, so the stored JSON can be read back as Layer objects.
        Type type = new TypeToken<ArrayList<Layer>>() {
        }.getType();

        return MSP.getInstance().getLayersArray("ALL_THE_LAYERS", type);

    }


    public Queries getResponseQuery() {
        return responseQuery;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Always calls getLayers with siteName, even when it is "main". Only format 4 layers lead to
     * getAllStation.
     */
    public void getForecastLayer() {
        ApiClient.getApi().getLayers(siteName).enqueue(new Callback<List<Layer>>() {
            @Override
            public void onResponse(Call<List<Layer>> call, Response<List<Layer>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d("pttt", "3. in response.body()!=null" + call.request().url().url().toString());
                        List<Layer> listLayer = response.body();
                        // For every type-4 layer, findLayer is replaced and the stations are
                        // reloaded, so with several layers the last one wins. The feeds are read
                        // over the network, so off the main thread.
                        new Thread(() -> {
                            for (int i = 0; i < listLayer.size(); i++) {
                                if (listLayer.get(i).getFormatTypeId() == 4) {
                                    findLayer = listLayer.get(i);
                                    // getAllStation blocks on the network, so with several
                                    // forecast layers the feeds are read one after another on this
                                    // single thread.
                                    getAllStation();
                                }
                            }
                        }).start();
                    }
                } else {
                    LogUtil.e("getStations NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message() + " " + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<List<Layer>> call, Throwable t) {
                LogUtil.e("getStations " + t.getMessage() + " " + call.request().url() + " " + t.toString());
                t.printStackTrace();
            }
        });
    }

    /**
     * Every format 3 layer in the response starts getQueries, and findLayer ends on the last of
     * them.
     */
    public void getBoundaryLayer(final GoogleMap map) {

        ApiClient.getApi().getLayers(siteName).enqueue(new Callback<List<Layer>>() {
            @Override
            public void onResponse(Call<List<Layer>> call, Response<List<Layer>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d("pttt", "4. in response.body()!=null" + call.request().url().url().toString());
                        List<Layer> listLayer = response.body();
                        for (int i = 0; i < listLayer.size(); i++) {
                            if (listLayer.get(i).getFormatTypeId() == 3) {
                                findLayer = listLayer.get(i);
                                getQueries(listLayer.get(i).getId());
                            }
                        }
                    }
                } else {
                    LogUtil.e("getStations NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message() + " " + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<List<Layer>> call, Throwable t) {
                LogUtil.e("getStations " + t.getMessage() + " " + call.request().url() + " " + t.toString());
                t.printStackTrace();
            }
        });
    }

    /**
     * Only records the last format 0 layer in findLayer and draws nothing. Drawing happens when
     * showTheZXY is given a layer.
     */
    public void getZXYLayer(final GoogleMap map) {
        Log.d("pttt", "in getZXYLayer");
        ApiClient.getApi().getLayers(siteName).enqueue(new Callback<List<Layer>>() {
            @Override
            public void onResponse(Call<List<Layer>> call, Response<List<Layer>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        List<Layer> listLayer = response.body();
                        for (int i = 0; i < listLayer.size(); i++) {
                            if (listLayer.get(i).getFormatTypeId() == 0) {
                                findLayer = listLayer.get(i);
                                Log.d("pttt", "find layer = " + findLayer.toString());
                            }
                        }
                    }
                } else {
                    LogUtil.e("getStations NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message() + " " + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<List<Layer>> call, Throwable t) {
                LogUtil.e("getStations " + t.getMessage() + " " + call.request().url() + " " + t.toString());
                t.printStackTrace();
            }
        });
    }

    /**
     * Sets url and map before swapTiles, because both createTile and swapTiles read them. If the
     * layer has no url, createTile returns a null provider.
     */
    public void showTheZXY(GoogleMap map, Layer layer) {

        url = layer.getProperties().getUrl();
        this.map = map;
        swapTiles();

    }

    public void clearTile() {
        // overlay2 exists only after swapTiles has run. Clearing the cache makes the visible tiles
        // be fetched again from url.
        overlay2.clearTileCache();
    }

    /**
     * A response with n queries starts n getGeoJson requests, all with the same id. Each GeoJSON
     * callback stores whatever responseQuery holds when that callback runs.
     */
    public void getQueries(final Integer id) {
        ApiClient.getApi().getBoundaryQueries(id).enqueue(new Callback<List<Queries>>() {
            @Override
            public void onResponse(Call<List<Queries>> call, Response<List<Queries>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        List<Queries> listQueries = response.body();
                        for (int i = 0; i < listQueries.size(); i++) {
                            responseQuery = listQueries.get(i);
                            Log.d("pttt", "find responseQuery = " + responseQuery.toString());
                            getGeoJson(id);
                        }
                    }
                } else {
                    LogUtil.e("getQueries NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message() + " " + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<List<Queries>> call, Throwable t) {
                Log.d("pttt", "in getQueries onFailure= " + t.getMessage());
            }
        });
    }


    public void getGeoJson(Integer id) {
        Log.d("pttt", "in getGeoJson");

        ApiClient.getApi().getBoundaryGeoJson(id).enqueue(new Callback<BoundaryGeoJson>() {
            @Override
            public void onResponse(Call<BoundaryGeoJson> call, Response<BoundaryGeoJson> response) {
                // isSuccessful is not checked here. For a non-2xx response Retrofit's body() is
                // null, and that value is what goes to putGeojson.
                Log.d("pttt", "in getGeoJson -> onResponse = " + String.valueOf(response.body()));
                MSP.getInstance().putGeojson("BOUNDARY_GEOJSON", response.body());
                MSP.getInstance().putQueries("BOUNDARY_QUERIES", responseQuery);
            }

            @Override
            public void onFailure(Call<BoundaryGeoJson> call, Throwable t) {
                Log.d("pttt", "in getGeoJson -> onFailure = " + t.getMessage());

            }
        });
    }


    public int convertRgbaStringToColor(String rgbaStr) {
        // The stripping steps turn "rgba(255, 0, 0, 1)" into "255,0,0,1", which splits into four
        // parts: red, green, blue and alpha.
        String removeRgba = rgbaStr.replace("rgba", "");
        String removeParentheses = removeRgba.replace("(", "").replace(")", "");
        String trimRgba = removeParentheses.replace(" ", "");
        String[] rgba = trimRgba.split(",");

        Float opacity = Float.valueOf(rgba[3]);

        // An alpha of exactly 1 maps to 255, and any other positive alpha is multiplied by 255.
        // "rgba(10, 20, 30, 0.5)" gives alpha 127, and zero or negative gives 0. The input needs
        // four comma-separated parts after stripping "rgba", the brackets and spaces.
        if (opacity == 1) {
            opacity = 255F;
        } else if (opacity > 0) {
            opacity = opacity * 255;
        } else {
            opacity = 0F;
        }

        // intValue truncates the scaled alpha, so 0.999 gives 254 and not 255. The colour channels
        // must be whole numbers, since "12.5" makes Integer.valueOf throw NumberFormatException.
        return Color.argb(opacity.intValue(),
                Integer.valueOf(rgba[0]),
                Integer.valueOf(rgba[1]),
                Integer.valueOf(rgba[2]));
    }

    /**
     * Splits the feed description on the word "index": the text before it holds the latitude and
     * longitude, and the text after it holds five index values. Malformed text surfaces as an
     * ArrayIndexOutOfBoundsException or a NumberFormatException, because nothing here catches
     * them.
     */
    public Station getForecastStationFromString(String stringForecastStation) {

        Station station = new Station();
        stringForecastStation = stringForecastStation.replace("Location:", "");
        stringForecastStation = stringForecastStation.replace("<br />", "");

        String[] locationAndIndex = stringForecastStation.split("index");
        String[] latAndLon;

        // Removing the entity names leaves their trailing semicolons in place, and these act as
        // field separators. A part like 32&deg;5&acute;10&quot;N becomes 32;5;10;N, which is the
        // form getForecastStationLatOrLongByStringArray splits.
        locationAndIndex[0] = locationAndIndex[0].replace("&deg", "");
        locationAndIndex[0] = locationAndIndex[0].replace("&acute", "");
        locationAndIndex[0] = locationAndIndex[0].replace("&quot", "");

        // The split is on two spaces. Piece 0 is the latitude and piece 2 the longitude, so at
        // least three pieces are required.
        latAndLon = locationAndIndex[0].split("  ");

        latAndLon[0] = latAndLon[0].replace(" ", "");
        latAndLon[2] = latAndLon[2].replace(" ", "");

        station.setLocation(
                new Location(
                        getForecastStationLatOrLongByStringArray(latAndLon[0]),
                        getForecastStationLatOrLongByStringArray(latAndLon[2])));

        locationAndIndex[1] = locationAndIndex[1].replace("levels are forecast to be", "");
        // Spaces are removed before the day abbreviations, so those are stripped wherever they
        // appear in the joined text.
        locationAndIndex[1] = locationAndIndex[1].replace(" ", "");
        locationAndIndex[1] = locationAndIndex[1].replace("Wed", "");
        locationAndIndex[1] = locationAndIndex[1].replace("Thu", "");
        locationAndIndex[1] = locationAndIndex[1].replace("Fri", "");
        locationAndIndex[1] = locationAndIndex[1].replace("Sat", "");
        locationAndIndex[1] = locationAndIndex[1].replace("Sun", "");
        locationAndIndex[1] = locationAndIndex[1].replace("Mon", "");
        locationAndIndex[1] = locationAndIndex[1].replace("Tue", "");

        station.values = new float[5];
        // After stripping, the text must split on ':' into at least six pieces, and pieces 1 to 5
        // must be numbers. A remainder like a:3:4:2:5:1 gives values {3, 4, 2, 5, 1}.
        station.values[0] = Float.parseFloat((locationAndIndex[1].split(":"))[1]);
        station.values[1] = Float.parseFloat((locationAndIndex[1].split(":"))[2]);
        station.values[2] = Float.parseFloat((locationAndIndex[1].split(":"))[3]);
        station.values[3] = Float.parseFloat((locationAndIndex[1].split(":"))[4]);
        station.values[4] = Float.parseFloat((locationAndIndex[1].split(":"))[5]);

        return station;
    }

    /**
     * Expects degrees;minutes;seconds;hemisphere and returns decimal degrees.
     */
    public float getForecastStationLatOrLongByStringArray(String stringLatOrLonAndNorS) {
        String[] valueInSecond = stringLatOrLonAndNorS.split(";");

        float latOrLon = 0.0f;
        float sec;
        // Everything past the whole degrees is converted to seconds. For "32;30;36;N": 36 + 30 *
        // 60 = 1836 seconds, then 1836 / 3600 = 0.51, giving 32.51.
        sec = Float.parseFloat(valueInSecond[2]) + (Float.parseFloat(valueInSecond[1]) * 60);
        latOrLon = (sec / 3600) + Float.parseFloat(valueInSecond[0]);

        // matches needs the whole string to equal "N" or "E". Any other hemisphere letter, such as
        // S or W, makes the value negative, so "32;30;36;S" gives -32.51.
        if (!valueInSecond[3].matches("N") && !valueInSecond[3].matches("E")) {
            latOrLon = -latOrLon;
        }

        return latOrLon;

    }

    public static int getIndexColor(float value) {
        // The float is truncated before the switch, so 3.9 picks case 3. Values 1 to 10 each have
        // their own colour, and anything else, such as 0, 11 or a negative, gives Color.BLUE.
        switch ((int) value) {
            case 1:
                return Color.parseColor("#9CFF9C");
            case 2:
                return Color.parseColor("#31FF00");
            case 3:
                return Color.parseColor("#31CF00");
            case 4:
                return Color.parseColor("#FFFF00");
            case 5:
                return Color.parseColor("#FFCF00");
            case 6:
                return Color.parseColor("#FF9A00");
            case 7:
                return Color.parseColor("#FF9292");
            case 8:
                return Color.parseColor("#FF0000");
            case 9:
                return Color.parseColor("#990000");
            case 10:
                return Color.parseColor("#CE30FF");
            default:
                return Color.BLUE;
        }
    }

    public List<Madad> getListMadads(Activity activity) {
        // The list is cleared only when it holds exactly five entries. At any other size, the next
        // five entries are appended to what is already there.
        if (listMadadsForecast.size() == 5) {
            listMadadsForecast.clear();
        }
        // When called on the UI thread, runOnUiThread runs the block at once and the returned list
        // is already filled. From any other thread the block is queued, so the same list object
        // may still lack the new entries when it is returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds entries for today and the next four days, each formatted as day/month,
                // with ids 0 to 4 in that order.
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");
                listMadadsForecast.add(new Madad(0, dateFormat.format(calendar.getTime()), ""));
                calendar.add(Calendar.DATE, 1);
                listMadadsForecast.add(new Madad(1, dateFormat.format(calendar.getTime()), ""));
                calendar.add(Calendar.DATE, 1);
                listMadadsForecast.add(new Madad(2, dateFormat.format(calendar.getTime()), ""));
                calendar.add(Calendar.DATE, 1);
                listMadadsForecast.add(new Madad(3, dateFormat.format(calendar.getTime()), ""));
                calendar.add(Calendar.DATE, 1);
                listMadadsForecast.add(new Madad(4, dateFormat.format(calendar.getTime()), ""));
            }
        });

        return listMadadsForecast;
    }


    /**
     * Blocking network read, which is why getForecastLayer runs it on a background thread. It
     * needs findLayer set, with a forecast url and a stations array.
     */
    public void getAllStation() {

        XmlPullParserFactory parserFactory;
        try {
            // Readers of stationMarkerRssList see this empty list until items are parsed into it.
            stationMarkerRssList = new ArrayList<Station>();
            URL url = new URL(findLayer.getProperties().getUrlForecast());
            parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(false);
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(getInputStream(url), "UTF-8");
            boolean insideItem = false;

            int eventType = parser.getEventType();

            String description = "";
            String title = "";
            String pubDate = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    // insideItem gates every field below, so title, description and pubDate tags
                    // outside an item, such as the channel's own title, are ignored.
                    if (parser.getName().equalsIgnoreCase("item")) {
                        insideItem = true;
                    } else if (parser.getName().equalsIgnoreCase("title")) {

                        if (insideItem) {
                            // nextText returns the element's text and leaves the parser on its
                            // END_TAG.
                            String itemTitle = parser.nextText();

                            // keep only items whose title is one of the layer's stations
                            String[] stations = findLayer.getProperties().getStations();
                            boolean listed = false;
                            for (String station : stations) {
                                if (station.equals(itemTitle)) {
                                    title = itemTitle;
                                    listed = true;
                                    break;
                                }
                            }
                            if (!listed) {
                                // An unlisted title switches off the rest of this item, so its
                                // description and pubDate are skipped.
                                insideItem = false;
                            }
                        }

                    } else if (parser.getName().equalsIgnoreCase("description")) {
                        if (insideItem) {
                            description = parser.nextText();
                        }

                    } else if (parser.getName().equalsIgnoreCase("pubDate")) {
                        if (insideItem) {
                            pubDate = parser.nextText();
                            // A station is built when pubDate is reached, using the description
                            // read earlier in the same item. This relies on description coming
                            // before pubDate within an item.
                            Station newStation = getForecastStationFromString(description);
                            newStation.setName(title);
                            newStation.lastUpdate = getDateFromString(pubDate);
                            stationMarkerRssList.add(newStation);
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("item")) {
                    // Resets the flag at the end of every item, so the next item's title is
                    // checked afresh.
                    insideItem = false;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {

        } catch (IOException e) {

        }

    }

    /**
     * Throws IOException when opening the connection fails.
     */
    public InputStream getInputStream(URL url) throws IOException {
        // Blocks until the connection answers. On Android a network read on the main thread throws
        // NetworkOnMainThreadException, so callers must be off that thread.
        return url.openConnection().getInputStream();
    }

    private String getDateFromString(String dateStr) {
        String stationLastupdate = "";

        // The pubDate pattern, with English day and month names, is reformatted to
        // "dd/MM/yyyy HH:mm". Unparsable text yields an empty string.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        // The parsed Date is a fixed instant, and this formatter uses the device's default time
        // zone. The hour shown is therefore converted from the feed's zone into the local one.
        SimpleDateFormat formatterJustDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        Date date = null;
        try {
            date = formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null) {
            stationLastupdate = formatterJustDate.format(date);
        }


        return stationLastupdate;
    }

    public Layer getFindLayer() {
        return findLayer;
    }

    public void setFindLayer(Layer findLayer) {
        this.findLayer = findLayer;
    }

    public List<Madad> getListMadadsForecast() {
        return listMadadsForecast;
    }

    public void setListMadadsForecast(List<Madad> listMadadsForecast) {
        this.listMadadsForecast = listMadadsForecast;
    }

    public ArrayList<Station> getStationMarkerRssList() {
        return stationMarkerRssList;
    }

    public void setStationMarkerRssList(ArrayList<Station> stationMarkerRssList) {
        this.stationMarkerRssList = stationMarkerRssList;
    }

    public void openLegendInfoDialog(LayoutInflater inflater, Context context) {
        // findLayer and its legend must be non-null. The dialog is shown only when the legend info
        // and its title are both present.
        if (findLayer.getLegend().getInfo() != null) {
            if (findLayer.getLegend().getInfo().getTitle() != null) {
                View view = inflater.inflate(R.layout.legend_info_title_design, null);
                TextView title = view.findViewById(R.id.tvTitle);
                title.setText(findLayer.getLegend().getInfo().getTitle());

                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setCustomTitle(view);
                WebView webView = new WebView(context);
                // The legend body is rendered as HTML. A null base URL gives the page no origin
                // for resolving relative links or images.
                webView.loadDataWithBaseURL(null, findLayer.getLegend().getInfo().getBody(), "text/html", "utf-8", null);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setTextZoom(160);
                webView.setInitialScale(110);
                dialogBuilder.setView(webView);
                dialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = dialogBuilder.create();
                alert.show();
                // The fixed window size, in pixels, is applied after show().
                alert.getWindow().setLayout(900, 1100);
            }
        }
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    @Override
    public String toString() {
        // Leaves out url, map, the overlays and allTheLayers.
        return "LayerManage{" +
                "siteName='" + siteName + '\'' +
                ", findLayer=" + findLayer +
                ", listMadadsForecast=" + listMadadsForecast +
                ", stationMarkerRssList=" + stationMarkerRssList +
                ", responseQuery=" + responseQuery +
                ", jsonObject=" + jsonObject +
                '}';
    }
}
