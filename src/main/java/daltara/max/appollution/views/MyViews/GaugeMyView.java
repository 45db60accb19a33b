/*
 * Draws a square view with two parts: a vertical bar of colour bands down its left 20 pixels, one
 * band per colour in the Pickers palette, and a yellow arrow head and a black triangle at fixed
 * positions. onMeasure uses the smaller of the resolved width and height as the side. It falls
 * back to 200 when the parent gives no limit, and records both unsquared sizes in mWidth and
 * mHeight.
 */
package daltara.max.appollution.views.MyViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import daltara.max.appollution.views.Pickers;

public class GaugeMyView extends View
{
    protected int mWidth;
    protected int mHeight;
    protected int value ;
    private static final String TAG = GaugeMyView.class.getSimpleName();
    public GaugeMyView(Context context)
    {
        super(context);
    }


    public GaugeMyView(Context context, int value) {
        super(context);
        this.value = value;
    }

    public GaugeMyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only context and attrs reach View; defStyleAttr and defStyleRes are not passed on.
        super(context, attrs);
    }

    public GaugeMyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Path path = new Path();
        Paint paint = new Paint();
        float val= 10;
        int pollID=321;

        int height = canvas.getHeight();
        // Its result is discarded; the palette is then read with a call that takes no pollutant
        // id.
        Pickers.getColorHexByValAndPollId(val, pollID);
        String[] ColorsArrayByPollId = Pickers.getColorsArrayByPollId();
        // Integer division: five colours give a step of 4, and more than 20 colours give 0.
        int stepSize = 20 / ColorsArrayByPollId.length;
        // height/length is integer division before widening to float, so 203 pixels over five
        // colours gives 40, not 40.6, leaving the last 3 pixels unpainted.
        float stepSizeH = height/ColorsArrayByPollId.length;
        int length = ColorsArrayByPollId.length;
        for(int i = 0; i < ColorsArrayByPollId.length; i++)
        {

            // These coordinates are replaced by the set call on the next line, which alone decides
            // the band.
            RectF rect = new RectF(20 / ColorsArrayByPollId.length * i, height, 20 / ColorsArrayByPollId.length + stepSize * i, 0);

            // Band i spans the left 20 pixels from height/n*i down to height/n + i*stepSizeH; with
            // height 200 and five colours, band 2 covers y 80 to 120.
            rect.set(0, height/ColorsArrayByPollId.length*i, 20, height/ColorsArrayByPollId.length + i * stepSizeH);

            paint = new Paint();
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
            // would abort drawing.
            paint.setColor(Color.parseColor(ColorsArrayByPollId[i]));
            canvas.drawRect(rect, paint);
        }

        int x = canvas.getWidth()/3;
        float radius = (float) (canvas.getWidth()/2);
        // For a 200 by 200 canvas the start point is (20, 100). The tip lands at (60, 100), the
        // wings near (71.7, 105.2) and (71.7, 94.8), and the notch at (68, 100).
        float startX = radius/5;
        float startY = canvas.getHeight()/2;
        float angle = 0;
        float len = 40;
        // arrow head pointing along the angle
        path = new Path();
        path.moveTo((float) (startX + len * Math.cos(angle)), (float) (startY + len * Math.sin(angle)));
        path.lineTo((float) (startX + 1.3*len * Math.cos(angle+0.1)), (float) (startY + 1.3*len * Math.sin(angle+0.1)));
        path.lineTo((float) (startX + 1.2*len * Math.cos(angle)), (float) (startY + 1.2*len * Math.sin(angle)));
        path.lineTo((float) (startX + 1.3*len * Math.cos(angle-0.1)), (float) (startY + 1.3*len * Math.sin(angle-0.1)));
        path.lineTo((float) (startX + len * Math.cos(angle)), (float) (startY + len * Math.sin(angle)));
        // Reuses the last band's Paint with its default fill style, so the shape is filled yellow.
        paint.setColor(Color.YELLOW);
        canvas.drawPath(path, paint);


        Path lcdPath = new Path();

        // The 10-pixel stroke is still yellow here and centred on y 0, so half of it lies above
        // the view's top edge.
        paint.setStrokeWidth(10);
        canvas.drawLine(20, 0,50,0, paint);

        int x1 = 40;
        int y1 = 20;
        int y2 = -20;

        // The triangle's vertices are (20, 0), (40, 20) and (40, -20); the half with negative y
        // lies above the top edge, so only the lower half shows.
        lcdPath.moveTo(20, 0);
        lcdPath.lineTo(x1, y1);
        lcdPath.lineTo(x1, y2);
        lcdPath.close();
        paint.setColor(Color.BLACK);
        canvas.drawPath(lcdPath, paint);


        RectF rectChart = new RectF(0, 0, canvas.getHeight(), canvas.getWidth());

        paint.setColor(Color.parseColor("black"));
        paint.setColor(Color.RED);
    }

    /**
     * Maps value linearly from inmin..inmax onto 0..maxOutput, so 50 in 0..200 with maxOutput 100
     * gives 25. The float cast on the numerator avoids integer division. Equal bounds divide by
     * zero and give Infinity or NaN.
     */
    public float    convert(int value,int inmin,int inmax,int maxOutput) {
        return  (float) (value - inmin)/(inmax-inmin)*maxOutput;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "Width spec: " + MeasureSpec.toString(widthMeasureSpec));
        Log.d(TAG, "Height spec: " + MeasureSpec.toString(heightMeasureSpec));

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSze = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width, height;
        width = chooseDimension(widthMode,widthSze);
        height = chooseDimension(heightMode,heightSize);
        // The side of the square is the smaller size. For an AT_MOST 300 width and an EXACTLY 500
        // height, the view is 300 by 300 while mWidth is 300 and mHeight is 500.
        int perfectSize = Math.min(width,height);
        mHeight = height;
        mWidth = width;
        setMeasuredDimension(perfectSize,perfectSize);

    }

    /*
     * Helper method for measurements
     */
    private int chooseDimension(int mode, int size) {
        // AT_MOST is treated like EXACTLY, so the view takes all the space offered rather than its
        // preferred 200.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else { // (mode == MeasureSpec.UNSPECIFIED)
            return getPreferredSize();
        }
    }

    /*
   * in case of there is no size specified
   */
    private int getPreferredSize()
    {
        return 200;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
