/*
 * Keeps a horizontally centred content group that is wider than the scroll view from sitting
 * partly off its left edge. After the normal measure pass it checks the first child. If that child
 * is a ViewGroup with CENTER or CENTER_HORIZONTAL gravity and is measured wider than the scroll
 * view, its layout params are replaced. The new params keep the same width and height but have no
 * gravity, so the content starts at the left and scrolls to both ends.
 */
package daltara.max.appollution.views.MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * Horizontal Scroll View with an inner container will not be stretched like a LinearLayout.
 *
 */
public class HorizontalNoCutingScrollView extends HorizontalScrollView {

    public HorizontalNoCutingScrollView(Context context) {
        super(context);
    }

    public HorizontalNoCutingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalNoCutingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() > 0) {
            View child = getChildAt(0);

            if (child instanceof ViewGroup) {

                ViewGroup horizontalLayout = (ViewGroup) child;

                // Children of a HorizontalScrollView carry FrameLayout.LayoutParams, since it
                // extends FrameLayout, so this cast holds for children added the usual way.
                int horizontalLayoutGravity =
                        ((FrameLayout.LayoutParams) horizontalLayout.getLayoutParams()).gravity;
                // Only these exact two values match; combined gravities such as
                // CENTER_HORIZONTAL|TOP keep their centring.
                boolean isHorizontalLayoutCentered = (horizontalLayoutGravity
                        == Gravity.CENTER ||
                        horizontalLayoutGravity
                                == Gravity.CENTER_HORIZONTAL);
                // Both widths come from the super.onMeasure call above.
                if (isHorizontalLayoutCentered &&
                        horizontalLayout.getMeasuredWidth() > getMeasuredWidth()) {

                    FrameLayout.LayoutParams horizontalLayoutParams =
                            (FrameLayout.LayoutParams) horizontalLayout
                                    .getLayoutParams();
                    // LayoutParams here resolves to FrameLayout.LayoutParams, inherited through
                    // HorizontalScrollView.
                    LayoutParams newParams = new LayoutParams(
                            horizontalLayoutParams.width, horizontalLayoutParams.height,
                            Gravity.NO_GRAVITY);
                    // Setting params requests another layout; the new params carry no centring
                    // gravity, so this branch does not run again for the same child.
                    horizontalLayout.setLayoutParams(newParams);
                }
            }
        }
    }
}
