package daltara.max.appollution.views.MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The chevron of an expandable group header: points down when collapsed, up when expanded.
 */
public class ExpandableItemIndicator extends FrameLayout {

    static abstract class Impl {
        public abstract void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator thiz);

        public abstract void setExpandedState(boolean isExpanded, boolean animate);
    }

    private final Impl mImpl = new ExpandableItemIndicatorImplAnim();

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImpl.onInit(context, attrs, 0, this);
    }

    public void setExpandedState(boolean isExpanded, boolean animate) {
        mImpl.setExpandedState(isExpanded, animate);
    }
}
