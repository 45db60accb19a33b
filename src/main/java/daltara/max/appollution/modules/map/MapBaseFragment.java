package daltara.max.appollution.modules.map;

import androidx.fragment.app.Fragment;

/**
 * A map of the main screen.
 */
public abstract class MapBaseFragment extends Fragment {

    /**
     * @param mapType 1 to 4, as GoogleMap.MAP_TYPE_NORMAL to MAP_TYPE_HYBRID
     */
    public abstract void setMapType(int mapType);
}
