/*
 * Receives a region's latest data and, only while the fragment is attached to an activity, posts a
 * task to that activity's UI thread.
 */
package daltara.max.appollution.modules.map;

import daltara.max.apiadapter.models.Region;

class RegionDataListener implements Region.RegionDataLatestReceivedListener {
    final MapGoogleFragment fragment;

    RegionDataListener(MapGoogleFragment mapGoogleFragment) {
        super();
        fragment = mapGoogleFragment;
    }

    public void onRegionDataLatestReceivedListener(Region region) {

        if (fragment.getActivity() == null)
            return;

        fragment.getActivity().runOnUiThread(() -> {
            fragment.getActivity();
        });
    }
}
