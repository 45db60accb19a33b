/*
 * Hides the advisory control row when the close button's roll-out animation ends, so the buttons
 * stay until the pages have rolled away; the start, repeat and cancel callbacks do nothing.
 */
package daltara.max.appollution.modules.map;

import android.animation.Animator;
import android.view.View;
import android.widget.LinearLayout;

class AdvisoryRollOutListener implements Animator.AnimatorListener {

    final AdvisoryListener listener;
    final LinearLayout controlButtons;

    AdvisoryRollOutListener(AdvisoryListener advisoryListener, LinearLayout linearlayout) {
        listener = advisoryListener;
        controlButtons = linearlayout;
    }

    public void onAnimationEnd(Animator animator) {
        controlButtons.setVisibility(View.INVISIBLE);
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
    }
}
