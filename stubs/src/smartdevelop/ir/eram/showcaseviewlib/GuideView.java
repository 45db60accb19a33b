/*
 * Stand-in for showcaseviewlib's GuideView (not served here): a plain overlay over the activity's content that
 * frames the target view and shows a box with the title, the text and the Back / Skip / Next controls. The
 * arrows go to the ArrowClickListener (or dismiss in their direction), Skip to SkipTapped (or dismisses with no
 * direction), a tap elsewhere moves on; dismissing removes the overlay and tells the GuideListener, once.
 */
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {

    public enum Direction { NEXT, PREVIOUS }

    public interface ArrowClickListener {
        void onArrowClick(Direction direction);
    }

    public interface SkipTapped {
        void onSkipTapped();
    }

    private final View targetView;
    private final GuideListener guideListener;
    private final ArrowClickListener arrowClickListener;
    private final SkipTapped skipTapped;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private boolean dismissed;

    private GuideView(Builder builder) {
        super(builder.context);
        targetView = builder.targetView;
        guideListener = builder.guideListener;
        arrowClickListener = builder.arrowClickListener;
        skipTapped = builder.skipTapped;
        setWillNotDraw(false);
        setBackgroundColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(6);
        framePaint.setColor(Color.YELLOW);

        LinearLayout box = new LinearLayout(builder.context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(32, 32, 32, 32);
        TextView title = new TextView(builder.context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        title.setText(builder.title);
        TextView text = new TextView(builder.context);
        text.setTextColor(Color.DKGRAY);
        text.setText(builder.contentText);
        LinearLayout controls = new LinearLayout(builder.context);
        controls.addView(button(builder.context, "<", v -> arrow(Direction.PREVIOUS)));
        controls.addView(button(builder.context, "Skip", v -> skip()));
        controls.addView(button(builder.context, ">", v -> arrow(Direction.NEXT)));
        box.addView(title);
        box.addView(text);
        box.addView(controls);
        int gravity = builder.gravity == Gravity.center ? android.view.Gravity.CENTER : android.view.Gravity.BOTTOM;
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        if (builder.dismissType == DismissType.anywhere) {
            setOnClickListener(v -> dismiss(Direction.NEXT));
        }
    }

    private static Button button(Context context, String label, OnClickListener listener) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }

    private void arrow(Direction direction) {
        if (arrowClickListener != null) {
            arrowClickListener.onArrowClick(direction);
        } else {
            dismiss(direction);
        }
    }

    private void skip() {
        if (skipTapped != null) {
            skipTapped.onSkipTapped();
        } else {
            dismiss(null);
        }
    }

    public void show() {
        // This stub adds the overlay to the activity's content view, while the library's GuideView
        // adds itself to the window's decor view.
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Removes the overlay and tells the listener; a second call does nothing. */
    public void dismiss(Direction direction) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (guideListener != null) {
            guideListener.onDismiss(targetView, direction);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (targetView != null && targetView.isAttachedToWindow()) {
            int[] own = new int[2];
            getLocationInWindow(own);
            targetView.getLocationInWindow(location);
            float left = location[0] - own[0];
            float top = location[1] - own[1];
            // This stub only strokes a yellow frame around the target, so the target stays under
            // the dim overlay, while the library clears a hole over the target in the dimmed
            // background.
            canvas.drawRect(left, top, left + targetView.getWidth(), top + targetView.getHeight(), framePaint);
        }
    }

    public static class Builder {
        private final Context context;
        private Gravity gravity;
        private DismissType dismissType;
        private ArrowClickListener arrowClickListener;
        private SkipTapped skipTapped;
        private GuideListener guideListener;
        private View targetView;
        private String title;
        private String contentText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setArrowClickListener(ArrowClickListener arrowClickListener) {
            this.arrowClickListener = arrowClickListener;
            return this;
        }

        public Builder setOnSkipTapped(SkipTapped skipTapped) {
            this.skipTapped = skipTapped;
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
