/*
 * Shows the expand/collapse arrow for an ExpandableItemIndicator with an image view. onInit must
 * run first, because it inflates the layout and keeps the image view whose drawable
 * setExpandedState later swaps. Animated changes load a transition drawable and start it; other
 * changes set the final arrow directly.
 */
package daltara.max.appollution.views.MyViews;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatImageView;

import daltara.max.appollution.R;

class ExpandableItemIndicatorImplAnim extends ExpandableItemIndicator.Impl {
    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator itemView) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns itemView itself, so the image view is found
        // among the newly attached children.
        mImageView = (AppCompatImageView) inflater.inflate(R.layout.widget_expandable_item_indicator, itemView, true).findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean isExpanded, boolean animate) {
        if (animate) {
            int resId = (isExpanded ? R.drawable.ic_expand_more_to_expand_less : R.drawable.ic_expand_less_to_expand_more);
            mImageView.setImageResource(resId);
            ((Animatable) mImageView.getDrawable()).start();
        } else {
            int resId = (isExpanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
            mImageView.setImageResource(resId);
        }
    }

}
