/*
 * Stand-in for showcaseviewlib (not served here): told when a guide step is dismissed.
 */
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

public interface GuideListener {
    /** direction is null when the guide was closed (skip) rather than moved on. */
    void onDismiss(View view, GuideView.Direction direction);
}
