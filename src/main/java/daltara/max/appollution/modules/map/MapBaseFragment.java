package daltara.max.appollution.modules.map;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

import daltara.max.apiadapter.data.EnvistaDataManager;
import daltara.max.apiadapter.models.Region;

/**
 * A map of the main screen, over the regions that the splash loaded.
 */
public abstract class MapBaseFragment extends Fragment {

    protected List<Region> regionListGlobal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regionListGlobal = EnvistaDataManager.getInstance().getLoadedRegions().getRegions();
    }

    /**
     * @param mapType 1 to 4, as GoogleMap.MAP_TYPE_NORMAL to MAP_TYPE_HYBRID
     */
    public abstract void setMapType(int mapType);
}
