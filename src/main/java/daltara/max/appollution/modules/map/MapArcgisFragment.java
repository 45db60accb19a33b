package daltara.max.appollution.modules.map;

/**
 * The ArcGIS map of another flavour. ArcGIS is not part of the Oregon build, so this stands in for it
 * with the Google map.
 */
public class MapArcgisFragment extends MapGoogleFragment {

    public static MapArcgisFragment newInstance() {
        return new MapArcgisFragment();
    }
}
