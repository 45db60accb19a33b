package daltara.max.appollution.views.MyViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar from min to max with a marker at the value.
 */
public class RangeGraph extends View {

    private int min = 0;
    private int max = 100;
    private int value;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, height / 3, getWidth(), height * 2 / 3, paint);
        float part = max == min ? 0 : Math.max(0, Math.min(1, (value - min) / (float) (max - min)));
        float x = part * getWidth();
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(x - height / 8, 0, x + height / 8, height, paint);
    }
}
