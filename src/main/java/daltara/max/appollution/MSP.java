/*
 * Saves the map's layer lists, boundary GeoJSON and queries as Gson JSON strings in a private
 * preferences file named "MSP", and reads them back by key. One shared instance is made lazily
 * from ApplicationMy's context, so ApplicationMy.onCreate must have run first. Each put writes
 * through apply, and any registered listeners hear of those writes.
 */
package daltara.max.appollution;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import daltara.max.apiadapter.models.BoundaryGeoJson;
import daltara.max.apiadapter.models.Querires.Queries;
import daltara.max.apiadapter.models.layers.Layer;

/**
 * My shared preferences: the map's layers and boundary, kept as JSON.
 */
public class MSP {

    private static MSP instance;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private MSP(Context context) {
        prefs = context.getSharedPreferences("MSP", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two threads calling first at the same time still end up with one instance.
     */
    public static synchronized MSP getInstance() {
        if (instance == null) {
            instance = new MSP(ApplicationMy.getAppContext());
        }
        return instance;
    }

    public void putArray(String key, ArrayList<Layer> list) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new list.
        prefs.edit().putString(key, gson.toJson(list)).apply();
    }

    /**
     * Null while nothing is saved under the key.
     */
    public ArrayList<Layer> getLayersArray(String key, Type type) {
        // The Type must describe ArrayList<Layer>, e.g. one taken from a Gson TypeToken, since
        // erasure leaves Gson no other way to know the element class; the result is returned
        // unchecked.
        return gson.fromJson(prefs.getString(key, null), type);
    }

    public void putGeojson(String key, BoundaryGeoJson geoJson) {
        prefs.edit().putString(key, gson.toJson(geoJson)).apply();
    }

    public BoundaryGeoJson getGeojson(String key) {
        // Gson returns null for a null string, so an unsaved key gives null here too, as it does
        // in getQueries.
        return gson.fromJson(prefs.getString(key, null), BoundaryGeoJson.class);
    }

    public void putQueries(String key, Queries queries) {
        prefs.edit().putString(key, gson.toJson(queries)).apply();
    }

    public Queries getQueries(String key) {
        return gson.fromJson(prefs.getString(key, null), Queries.class);
    }

    /**
     * The listener is held weakly, as SharedPreferences does: the caller keeps it.
     */
    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
