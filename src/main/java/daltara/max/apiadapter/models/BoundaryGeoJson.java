package daltara.max.apiadapter.models;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The GeoJSON FeatureCollection of a boundary layer, kept as it came.
 */
public class BoundaryGeoJson {
    private String type;
    private List<JsonObject> features;

    public List<JsonObject> getFeatures() {
        return features;
    }
}
