package daltara.max.appollution.modules.map;

/**
 * The meteorology map of other flavours; the Oregon map is MapGoogleFragment.
 */
public class MapGoogleMeteoFragment extends MapGoogleFragment {

    public static MapGoogleMeteoFragment newInstance() {
        return new MapGoogleMeteoFragment();
    }
}
