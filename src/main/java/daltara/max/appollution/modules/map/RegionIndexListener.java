/*
 * Handles each region's index response. It counts the response, refreshes progress through
 * ProgressUpdateRunnable and, for a non-null region, dismisses the fragment's markers dialog on
 * the UI thread.
 */
package daltara.max.appollution.modules.map;

import daltara.max.apiadapter.models.Region;
import daltara.max.appollution.utils.LogUtil;

class RegionIndexListener implements Region.RegionIndexLatestReceivedListener {
    final MapGoogleFragment fragment;
    final Region region;

    RegionIndexListener(MapGoogleFragment fragment, Region region) {
        this.fragment = fragment;
        this.region = region;
    }

    public void onRegionIndexLatestReceivedListener(Region receivedRegion) {
        // Counted before any check, so responses for a detached fragment or a null region still
        // advance the progress total.
        fragment.progressStatusIncrement();
        if (fragment.getActivity() == null) return;
        fragment.getActivity().runOnUiThread(new ProgressUpdateRunnable(this));
        // A null region leaves the markers dialog open.
        if (receivedRegion == null) return;
        LogUtil.e("" + region.getRegionId());
        fragment.getActivity().runOnUiThread(() -> {
            LogUtil.e("drawRegion(" + region.toString() + ") WAS(not) called here");
            fragment.progressMarkersDialog.dismiss();
        });
    }
}
