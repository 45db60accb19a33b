/*
 * Refreshes the region progress bar and its "count/max regions" text on the UI thread, and hides
 * both once the count reaches the number of regions in regionListGlobal.
 */
package daltara.max.appollution.modules.map;

import android.view.View;

import daltara.max.appollution.R;

class ProgressUpdateRunnable implements Runnable {
    final RegionIndexListener listener;

    ProgressUpdateRunnable(RegionIndexListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Skips the update if the fragment was detached between posting this task and running it.
        if (listener.fragment.getActivity() == null) {
            return;
        }
        listener.fragment.progressBar.setProgress(listener.fragment.progressStatusValue());
        String text = listener.fragment.progressStatusValue() + "/" + listener.fragment.progressBar.getMax() + " " + listener.fragment.getString(R.string.regions);
        listener.fragment.tvProgressBar.setText(text);
        // For example, 8 of 8 regions hides the bar and its text.
        if (listener.fragment.progressStatusValue() >= listener.fragment.regionListGlobal.size()) {
            listener.fragment.progressBar.setVisibility(View.GONE);
            listener.fragment.tvProgressBar.setVisibility(View.GONE);
        }
    }
}
