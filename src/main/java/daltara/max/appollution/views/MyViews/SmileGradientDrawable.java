/*
 * Layered drawable that holds a mutated copy of smile_base_to_customize. Its background layer gets
 * a diagonal white-to-index-color gradient, and its face layer is swapped for a face matching the
 * value's band. One constructor takes an IndexValue and uses its color string; the other takes a
 * float colored by LayerManage.getIndexColor. The static smileFaceByValue methods map a number to
 * a face resource. toBitmap renders the result into a square bitmap.
 */
package daltara.max.appollution.views.MyViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import androidx.annotation.NonNull;

import daltara.max.apiadapter.models.IndexValue;
import daltara.max.appollution.ApplicationMy;
import daltara.max.appollution.R;
import daltara.max.appollution.modules.map.LayerManage;
import daltara.max.appollution.utils.UiUtils;

import java.lang.ref.WeakReference;

public class SmileGradientDrawable extends LayerDrawable {

    /**
     * Held weakly so the drawable does not keep the Context reachable; it is read only in the
     * constructors.
     */
    private WeakReference<Context> mContext;

    public SmileGradientDrawable(@NonNull Context context, @NonNull IndexValue index) {
        // mutate keeps the gradient and face changes from reaching other drawables that share this
        // resource's constant state.
        super(new Drawable[]{context.getDrawable(R.drawable.smile_base_to_customize).mutate()});
        init(context);
        // Requires the base resource to be a LayerDrawable with a GradientDrawable at
        // smile_background_color and a smile_face layer; otherwise the cast or the calls fail.
        LayerDrawable layerDrawable = (LayerDrawable) getDrawable(0);
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.smile_background_color);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TR_BL);

        // Three evenly spaced stops: white at the top-right corner, the index color from the
        // middle to the bottom-left.
        gradientDrawable.setColors(new int[]{ Color.WHITE
                , Color.parseColor(index.getColor())
                , Color.parseColor(index.getColor()) });

        // init has already set mContext, which this line needs; the isNewMap face set is used.
        layerDrawable.setDrawableByLayerId(R.id.smile_face, mContext.get().getResources().getDrawable(smileFaceByValue(index.getIndexValue(), true)));
    }

    public SmileGradientDrawable(@NonNull Context context, float index) {
        super(new Drawable[]{context.getResources().getDrawable(R.drawable.smile_base_to_customize).mutate()});
        init(context);
        LayerDrawable layerDrawable = (LayerDrawable) getDrawable(0);
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.smile_background_color);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TR_BL);
        gradientDrawable.setColors(new int[]{Color.WHITE
                , LayerManage.getIndexColor(index)
                , LayerManage.getIndexColor(index)});
        // The float is boxed to Float, so the two-argument overload is chosen.
        layerDrawable.setDrawableByLayerId(R.id.smile_face, mContext.get().getResources().getDrawable(smileFaceByValue(index, true)));
    }

    /**
     * Bands use the truncated value: 1–3 good, 4–6 moderate, 7–10 bad, otherwise −1. For example
     * 3.7 gives good and 0.9 gives −1. A null argument throws on intValue.
     */
    public static int smileFaceByValue(Float speed) {
        int speedF = speed.intValue();
        if (1 <= speedF && speedF <= 3)
            return R.drawable.smile_face_good_base;
        else if (3 < speedF && speedF <= 6)
            return R.drawable.smile_face_moderate_base;
        else if (6 < speedF && speedF <= 10)
            return R.drawable.smile_face_bad_base;
        else
            return -1;
    }

    private void init(@NonNull Context context) {
        mContext = new WeakReference<>(context);
    }

    public static int smileFaceByValue(Float speed, boolean isNewMap) {
        int newMapSmile = R.drawable.ic_smile_question_b;
        // null or exactly −9999 gives a question face; isNewMap picks the _b variant.
        if (speed == null || speed.equals(-9999f))
            return isNewMap ? newMapSmile : R.drawable.ic_smile_question;
        else
            if (speed.intValue() <= 50 && speed.intValue() >= 0)
                return R.drawable.ic_good_aqi_face;
            else if (speed.intValue() <= 100 && speed.intValue() >= 51)
                return R.drawable.ic_moderate_aqi_face;
            else if (speed.intValue() <= 150 && speed.intValue() >= 101)
                return R.drawable.ic_unhealthyformoderategroups_aqi_face;
            else if (speed.intValue() <= 200 && speed.intValue() >= 151)
                return R.drawable.ic_unhealthy_aqi_face;
            else if (speed.intValue() <= 300 && speed.intValue() >= 201)
                return R.drawable.ic_very_unhealthy_aqi_face;
            else if (speed.intValue() >= 301)
                return R.drawable.ic_hazardous_aqi_face;
            else
                return R.drawable.ic_smile_question_b;
    }

    public Bitmap toBitmap() {
        // The size is 30 converted to pixels by UiUtils using the application context, not
        // mContext.
        int dimens = UiUtils.convertToPixels(ApplicationMy.getAppContext(), 30);

        // ARGB_4444 stores 16 bits per pixel, so colors are coarser than ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(dimens, dimens, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the bitmap size so each layer scales to fill it; they stay set after
        // this call.
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        draw(canvas);

        return bitmap;
    }
}
