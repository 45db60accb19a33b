package daltara.max.appollution.modules.map;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import daltara.max.apiadapter.data.EnvistaDataManager;
import daltara.max.apiadapter.models.Advisory;
import daltara.max.apiadapter.models.Region;
import daltara.max.apiadapter.models.Station;
import daltara.max.appollution.models.PollutantModeDrawMap;

/**
 * A map of the main screen, over the regions that the splash loaded: the stations as clustered
 * markers, the loading progress and the advisory banner.
 */
public abstract class MapBaseFragment extends Fragment {

    /**
     * What the map draws (mode and pollutant), handed on to the station dashboards.
     */
    public static PollutantModeDrawMap pollutantModeDrawMap = new PollutantModeDrawMap();
    /**
     * The pollutant id the stations are drawn with.
     */
    static int monPollIdDraw = pollutantModeDrawMap.getPollutantId();

    protected List<Region> regionListGlobal;
    View advisoryLayout;
    Advisory advisoryGlobal;
    ProgressBar progressBar;
    TextView tvProgressBar;
    Dialog progressMarkersDialog;
    ClusterManager<StationMarker> mClusterManager;
    private final AtomicInteger progressStatus = new AtomicInteger();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regionListGlobal = EnvistaDataManager.getInstance().getLoadedRegions().getRegions();
    }

    /**
     * Counts one more answer of the loading (a region's index or a station's data).
     */
    void progressStatusIncrement() {
        progressStatus.incrementAndGet();
    }

    int progressStatusValue() {
        return progressStatus.get();
    }

    /**
     * Adds the station's marker, drawn for the pollutant, to the cluster manager.
     */
    abstract void drawStation(int pollutantId, Station station);

    /**
     * @param mapType 1 to 4, as GoogleMap.MAP_TYPE_NORMAL to MAP_TYPE_HYBRID
     */
    public abstract void setMapType(int mapType);

    /**
     * A station on the map, with the icon it is drawn with.
     */
    static class StationMarker implements ClusterItem {
        final Station station;
        final Bitmap icon;

        StationMarker(Station station, Bitmap icon) {
            this.station = station;
            this.icon = icon;
        }

        @Override
        public LatLng getPosition() {
            return new LatLng(station.getLocation().getLatitude(), station.getLocation().getLongitude());
        }

        @Override
        public String getTitle() {
            return station.getName();
        }

        @Override
        public String getSnippet() {
            return null;
        }

        @Override
        public Float getZIndex() {
            return null;
        }
    }
}
