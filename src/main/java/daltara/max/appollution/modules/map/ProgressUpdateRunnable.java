package daltara.max.appollution.modules.map;

import android.view.View;

import daltara.max.appollution.R;

/**
 * Shows region progress as "count/max regions" and hides the bar and label once count reaches the
 * region total, e.g. 12/12.
 */
class ProgressUpdateRunnable implements Runnable {
    final RegionIndexListener outer;

    ProgressUpdateRunnable(RegionIndexListener outerInstance) {
        outer = outerInstance;
    }

    @Override
    public void run() {
        // The activity may be gone by the time this posted runnable runs.
        if (outer.fragment.getActivity() == null) {
            return;
        }
        outer.fragment.progressBar.setProgress(outer.fragment.progressStatusValue());
        String text = outer.fragment.progressStatusValue() + "/" + outer.fragment.progressBar.getMax() + " " + outer.fragment.getString(R.string.regions);
        outer.fragment.tvProgressBar.setText(text);
        if (outer.fragment.progressStatusValue() >= outer.fragment.regionListGlobal.size()) {
            outer.fragment.progressBar.setVisibility(View.GONE);
            outer.fragment.tvProgressBar.setVisibility(View.GONE);
        }
    }
}
