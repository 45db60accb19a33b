/*
 * Map-mode button showing a mode name, an optional pollutant line under it and an optional top
 * icon. Name and icon can come from the XML attributes mmb_name and mmb_icon. The setters only
 * change fields: the text shown changes when onFinishInflate or setSelected runs. setSelected
 * switches between a highlighted style, whose colors depend on AppConfig isShowIndexOnly, and the
 * default white style, and tints the icon to match. click and unClick restyle without touching the
 * selection flag.
 */
package daltara.max.appollution.views.MyViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import daltara.max.appollution.R;
import daltara.max.appollution.configurations.AppConfig;
import daltara.max.appollution.views.HelperMyViews;

public class MapModeButton  extends AppCompatButton {

    /**
     * isSelected and setSelected read and write only this field; setSelected does not call super.
     */
    private boolean mIsSelected = false;
    /**
     * 0 means no icon; every icon branch checks it.
     */
    int  mIconResId=0;
    String mMapModeName="";
    String mMapModePollutant="";


    /**
     * Built without attributes: empty name and no icon.
     */
    public MapModeButton(Context context) {
        super(context);
        initializeViews(context);
    }

    public MapModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MapModeButton, 0, 0);

        // TypedArray.getString returns null when the attribute is absent, replacing the ""
        // default.
        mMapModeName = a.getString(R.styleable.MapModeButton_mmb_name);
        mIconResId=a.getResourceId(R.styleable.MapModeButton_mmb_icon, 0);
        // Recycled after both values are copied; initializeViews needs only the fields.
        a.recycle();
        initializeViews(context);
    }

    public MapModeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MapModeButton, defStyleAttr, 0);

        mMapModeName=a.getString(R.styleable.MapModeButton_mmb_name);
        mIconResId= a.getResourceId(R.styleable.MapModeButton_mmb_icon, 0);

        a.recycle();
        initializeViews(context);
    }

    /**
     * Applies the unselected look. Each constructor calls it after reading attributes, so the name
     * and icon are already set.
     */
    private void initializeViews(Context context) {
        setText(mMapModeName);
        setTextColor(Color.WHITE);
        setBackground(getResources().getDrawable(R.drawable.background_button_stations_mod));
        setTextSize(16f);

        if (mIconResId != 0) {
            // Looks the icon's entry name up again as a drawable in the app's own package; the
            // resulting id is what gets shown.
            String nameImage = getResources().getResourceEntryName(mIconResId);
            int id1 = getResources().getIdentifier(nameImage, "drawable", getContext().getPackageName());
            this.setCompoundDrawablesWithIntrinsicBounds(0, id1, 0, 0);
        }
    }

    @Override
    protected void onFinishInflate () {
        if (mIconResId != 0) {
            String nameImage = getResources().getResourceEntryName(mIconResId);
            int id1 = getResources().getIdentifier(nameImage, "drawable", getContext().getPackageName());
            this.setCompoundDrawablesWithIntrinsicBounds(0, id1, 0, 0);
            // This call replaces the icon set by the line above, so mIconResId is what ends up
            // shown.
            this.setCompoundDrawablesWithIntrinsicBounds(0, mIconResId,0, 0);
        }

        // A pollutant of "PM10" with name "Stations" gives "Stations\nPM10"; an empty pollutant
        // shows only the name.
        String mapModeLabel = mMapModePollutant.equals("") ? mMapModeName : (mMapModeName + "\n" + mMapModePollutant);

        setText(mapModeLabel);

        super.onFinishInflate();
    }

    /**
     * Sets the highlighted colors (primary text on white) but leaves mIsSelected and the icon
     * unchanged; unClick undoes it the same way.
     */
    public MapModeButton click() {
        setTextColor(getResources().getColor(R.color.primary));
        setBackgroundColor(Color.WHITE);
        return this;
    }

    public MapModeButton unClick() {
        setTextColor(Color.WHITE);
        setBackground(getResources().getDrawable(R.drawable.background_button_stations_mod));
        return this;
    }

    @Override
    public boolean isSelected() {
        return mIsSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        mIsSelected = selected;
        if (selected) {
            // Adds a newline before a non-empty pollutant; the result goes to
            // HelperMyViews.designValUnits with the factor 0.8.
            String mapModePollutant = mMapModePollutant.equals("") ? "" : "\n" + mMapModePollutant;

            String primaryTextColor;
            int primaryColor,secondaryColor;
            // In index-only mode the colors are swapped: white text and icon on a primary
            // background. Otherwise it is primary on white.
            if (AppConfig.Companion.isShowIndexOnly()){
                // The color resource is read as a string and passed as designValUnits' color
                // argument.
                primaryTextColor = getResources().getString(R.color.white);
                primaryColor = getResources().getColor(R.color.white);
                secondaryColor = getResources().getColor(R.color.primary);
            }else{
                primaryTextColor = getResources().getString(R.color.primary);
                primaryColor = getResources().getColor(R.color.primary);
                secondaryColor = getResources().getColor(R.color.white);
            }

            SpannableStringBuilder spanableText = HelperMyViews.designValUnits(mMapModeName, mapModePollutant,
                    primaryTextColor,
                    0.8f);
            this.setTextColor(primaryColor);
            this.setBackgroundColor(secondaryColor);
            this.setText(spanableText);
            if (mIconResId != 0) {
                String nameImage = getResources().getResourceEntryName(mIconResId);
                int id1 = getResources().getIdentifier(nameImage, "drawable", getContext().getPackageName());
                // getIdentifier returns 0 when no drawable has that name; the current icon is then
                // kept.
                if (id1 != 0){
                    Drawable drawable = getResources().getDrawable(id1);
                    // MULTIPLY tints the icon with the same color as the text.
                    drawable.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
                    this.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }
            }
        } else {
            // Deselecting clears the pollutant, so the next selection shows only the name unless
            // setMapModePollutant runs again.
            mMapModePollutant = "";
            setText(mMapModeName);
            setTextColor(Color.WHITE);
            setBackground(getResources().getDrawable(R.drawable.background_button_stations_mod));
            if (mIconResId != 0) {
                String nameImage = getResources().getResourceEntryName(mIconResId);
                int id1 = getResources().getIdentifier(nameImage, "drawable", getContext().getPackageName());
                if (id1 != 0) {
                    Drawable drawable = getResources().getDrawable(id1);
                    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    this.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }
            }
        }
    }

    public String getMapModeName() {
        return mMapModeName;
    }

    /**
     * Setters return this for chaining and do not refresh the text.
     */
    public MapModeButton setMapModeName(String mapModeName) {
        this.mMapModeName = mapModeName;
        return this;
    }


    public String getMapModePollutant() {
        return mMapModePollutant;
    }

    public MapModeButton setMapModePollutant(String mapModePollutant) {
        this.mMapModePollutant = mapModePollutant;
        return this;
    }
}
