package daltara.max.appollution.views.MyViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A half-circle speedometer from 0 to the max speed: a tick with its label at every major step and
 * a needle at the speed.
 */
public class SpeedometerGauge extends View {

    /**
     * Gives the label of a tick.
     */
    public interface LabelConverter {
        String getLabelFor(double progress, double maxProgress);
    }

    private double maxSpeed = 100;
    private double majorTickStep = 20;
    private double speed;
    private LabelConverter labelConverter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpeedometerGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelConverter(LabelConverter labelConverter) {
        this.labelConverter = labelConverter;
        invalidate();
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public void setMajorTickStep(double majorTickStep) {
        this.majorTickStep = majorTickStep;
        invalidate();
    }

    /**
     * The speed is kept between 0 and the max speed; with animate the needle moves there.
     */
    public void setSpeed(double speed, boolean animate) {
        double target = Math.max(0, Math.min(maxSpeed, speed));
        if (!animate) {
            this.speed = target;
            invalidate();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat((float) this.speed, (float) target);
        animator.addUpdateListener(a -> {
            this.speed = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth() / 2f, getHeight()) * 0.8f;
        float cx = getWidth() / 2f;
        float cy = getHeight() * 0.9f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 12);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), 180, 180, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 7);
        paint.setColor(Color.DKGRAY);
        for (double tick = 0; majorTickStep > 0 && tick <= maxSpeed; tick += majorTickStep) {
            double angle = Math.PI * (1 - tick / maxSpeed);
            String label = labelConverter == null ? "" : labelConverter.getLabelFor(tick, maxSpeed);
            canvas.drawText(label, cx + (float) (Math.cos(angle) * radius * 1.15),
                    cy - (float) (Math.sin(angle) * radius * 1.15), paint);
        }

        double needleAngle = Math.PI * (1 - speed / maxSpeed);
        paint.setStrokeWidth(radius / 20);
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + (float) (Math.cos(needleAngle) * radius * 0.9),
                cy - (float) (Math.sin(needleAngle) * radius * 0.9), paint);
    }
}
