package daltara.max.appollution.modules.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import daltara.max.appollution.R;

/**
 * The Google map of the stations.
 */
public class MapGoogleFragment extends MapBaseFragment {

    private GoogleMap googleMap;
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;

    public static MapGoogleFragment newInstance() {
        return new MapGoogleFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_google, container, false);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(map -> {
            googleMap = map;
            googleMap.setMapType(mapType);
        });
        return view;
    }

    @Override
    public void setMapType(int mapType) {
        this.mapType = mapType;
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }
    }
}
