/*
 * Draws a vertical colour-scale legend for one pollutant into a bitmap and sets it as the
 * background of this LinearLayout. Assigning pollutantInfo takes its id and calls
 * drawLegendByPollId, which reads colour and range arrays from Pickers, picks a units caption from
 * the id and the info's local data, and paints the caption, one band per colour and the range
 * labels. The same method installs a click listener that slides the legend right by about two
 * thirds of its width and back, using the view's selected flag to remember which way it went.
 * Saved instance state holds only the parent's state, wrapped in a Bundle.
 */
package daltara.max.appollution.views.MyViews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout

import daltara.max.apiadapter.models.PollutantInfo
import daltara.max.apiadapter.utils.PollutantUtils
import daltara.max.appollution.BuildConfig
import daltara.max.appollution.R
import daltara.max.appollution.utils.LogUtil
import daltara.max.appollution.utils.UiUtils
import daltara.max.appollution.views.Pickers

import java.util.Locale

class MonitorLegend : LinearLayout {

    ///////////////////////////////////////////////////////////////////////////
    // Fields.
    ///////////////////////////////////////////////////////////////////////////
    private var pollutantId = 321
    /**
     * In this class, setting this is the only path that draws the legend; until then pollutantId
     * stays 321 and no legend bitmap is drawn.
     */
    var pollutantInfo: PollutantInfo? = null
        set(value) {
            // The field is stored before drawing because drawLegendByPollId reads pollutantInfo
            // for the caption's name and local units.
            field = value
            // Assigning null keeps the pollutant id the legend has.
            pollutantId = value?.getPollutantId() ?: pollutantId
            // The legend bitmap is drawn anew for the pollutant.
            drawLegendByPollId(pollutantId)
            invalidate()
        }

    var happinessState = 1
        set(value: Int) {
            field = value
            invalidate()
        }

    ///////////////////////////////////////////////////////////////////////////
    // Constructors 1
    ///////////////////////////////////////////////////////////////////////////

    constructor(context: Context) : super(context) {

        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        initialize()
        LogUtil.e("")

        setupAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {

        initialize()
        setupAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes) {

        initialize()
        setupAttributes(attrs)
    }

    private fun setupAttributes(attrs: AttributeSet?) {

        LogUtil.e("")
        // Obtain the styled attributes, think of it like an array with coordinates.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.EmotionalFaceView,
            0, 0
        )

        // Clean/recycle the TypedArray object.
        typedArray.recycle()
    }

    private fun initialize() {

    }

    ///////////////////////////////////////////////////////////////////////////
    // Drawing/. Canvas
    ///////////////////////////////////////////////////////////////////////////

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

        LogUtil.e("")
        super.onSizeChanged(w, h, oldw, oldh)

        updateBounds()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        LogUtil.e("w-" + MeasureSpec.toString(widthMeasureSpec) + " h-" + MeasureSpec.toString(heightMeasureSpec))

        // Re-stores the size LinearLayout just measured, so the measured size is left as it was
        // and the override only adds logging of the two specs.
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onSaveInstanceState(): Parcelable {

        LogUtil.e("")

        val bundle = Bundle()

        // Only the parent's state is kept, under the key superState; pollutantId, pollutantInfo
        // and happinessState are not written, so a recreated view starts from 321 and 1 until
        // pollutantInfo is set again.
        bundle.putParcelable("superState", super.onSaveInstanceState())  // Save the super's state.

        return bundle
    }

    // Restore the state of the parent.
    override fun onRestoreInstanceState(state: Parcelable) {

        LogUtil.e("")

        var parcelable: Parcelable? = state


        // A Bundle here must carry superState as written by onSaveInstanceState, or the non-null
        // assertion throws; any other Parcelable goes to the parent as it is.
        if (parcelable is Bundle) {
            // Access the saved.
            parcelable = parcelable.getParcelable<Parcelable>("superState")!!

        }

        super.onRestoreInstanceState(parcelable)  // Restore the parent's state.
    }

    private fun updateBounds() {
        LogUtil.e("")

    }

    override fun onDraw(canvas: Canvas) {

        LogUtil.e("")

        super.onDraw(canvas)

    }

    /**
     * Each call replaces the click listener and the background bitmap; monPollId must not be null,
     * since the assertion below throws on null.
     */
    protected fun drawLegendByPollId(monPollId: Int?) {
        val legend = this
        legend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Selected while slid aside; it stays visible there, so a tap slides it back.
                if (!v.isSelected) {
                    slideToRight(v)
                } else {
                    slideToLeft(v)
                }
            }
        })
        val gapInPercents = 0.8f
        val width = UiUtils.convertToPixels(context, 50)
        val height = UiUtils.convertToPixels(context, 250)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Fills the whole bitmap with light grey at alpha 180, so the legend is partly
        // see-through.
        canvas.drawARGB(180, 200, 200, 200)
        val textSize = UiUtils.convertToPixels(context, 15).toFloat()
        // Worked sizes, for a convertToPixels that doubles its input: bitmap 100x500, textSize 30,
        // occupyingHeight 24 (0.8 * 30), showingHeight 500 - 72 = 428.
        val occupyingHeight = (gapInPercents * textSize).toInt()
        val occupyingWidth = canvas.width
        // Three caption heights are kept out of the band area: two above the bands (startYShift)
        // for the units caption and one below for the last bound label.
        val showingHeight = canvas.height - 3 * occupyingHeight
        Pickers.getColorHexByValAndPollId(10f, monPollId!!)
        val hex = Pickers.getColorsArrayByPollId()
        val ranges = Pickers.getRangesArrayByPollId()
        val dhex = hex.size
        // The band height comes from integer division before the float conversion: 428 / 6 gives
        // 71, not 71.33. A pollutant without ranges (an empty colour array) draws no bands.
        val dicHei = (showingHeight / maxOf(hex.size, 1)).toFloat()

        var units: String? = pollutantInfo?.getName() ?: ""
        // Ids 61, 62, 69 and 75 show the index string whatever pollutantInfo holds; 910 and 911
        // use the local units for the current language, falling back to the name, and only when
        // pollutantInfo is set. The trailing spaces keep the right-aligned caption off the edge.
        if (monPollId == 61 || monPollId == 62 || monPollId == 69
            || monPollId == 75
        ) {
            units = resources.getString(R.string.index) + "  "
        } else if (monPollId == 911 || monPollId == 910) {
            if (pollutantInfo != null) {
                val language = Locale.getDefault().language
                val pollutantLocalInfo = pollutantInfo!!.getPollutantLocalInfoByLocale(language)
                units = (pollutantLocalInfo?.units ?: units) + "  "
            }
        } else if (PollutantUtils.isIndexPollutant(monPollId)) {
            // Index pollutants show the units of the local info for the current language, if
            // there is one.
            val language = Locale.getDefault().language
            val pollutantLocalInfo = pollutantInfo?.getPollutantLocalInfoByLocale(language)
            units = pollutantLocalInfo?.units ?: units
        }
        val ppp = Paint(Paint.ANTI_ALIAS_FLAG)
        ppp.color = Color.BLUE
        ppp.textSize = 0.9f * textSize
        ppp.textAlign = Paint.Align.RIGHT
        // Right-aligned at the bitmap's right edge with its baseline at occupyingHeight, y = 24 in
        // the example.
        canvas.drawText(" $units ", occupyingWidth.toFloat(), occupyingHeight.toFloat(), ppp)
        val startYShift = 2 * occupyingHeight
        for (ihex in hex.indices) {

            // Band i spans from startYShift + (showingHeight / hex.size) * i down one band height;
            // with 6 colours and 428 px, band 0 covers 48..119 and band 5 covers 403..474, leaving
            // 26 px below. Bands run from 0.1 to 1 textSize across, and labels start at 1.1
            // textSize.
            val rect = RectF(
                .1f * textSize,
                startYShift + showingHeight / hex.size * ihex.toFloat(),
                textSize,
                dicHei * ihex + startYShift + showingHeight / hex.size
            )
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
            // ends the drawing.
            paint.color = Color.parseColor(hex[ihex])
            canvas.drawRect(rect, paint)
            paint.color = Color.BLUE
            paint.textSize = .85f * textSize
            var sArrow: String
            // ranges needs at least as many entries as hex, because this read happens on every
            // pass, outside the try below.
            val aArrow = ranges[ihex]
            // Whole values drop the decimal part: 50.0 gives "50", while 12.5 stays "12.5".
            sArrow = if (aArrow == aArrow.toInt().toFloat()) {
                "" + aArrow.toInt().toString()
            } else {
                aArrow.toString()
            }
            // With one bound per colour, the label sits inside its band, at 48 + 25.5 + 0.2 * 71 =
            // 87.7 for band 0 in the example. With more bounds than colours, it sits at the band's
            // top edge plus textSize / 3 (8.5), and a band repeating the previous colour gets an
            // empty string, so a run of equal colours shows one label.
            if (hex.size == ranges.size) {
                canvas.drawText(
                    sArrow + "",
                    1.1f * textSize,
                    startYShift + showingHeight / hex.size * ihex.toFloat() + paint.textSize + .2f * dicHei,
                    paint
                )
            } else {
                if (ihex < 1 || hex[ihex - 1] != hex[ihex])
                    canvas.drawText(
                        sArrow + "",
                        1.1f * textSize,
                        startYShift + showingHeight / hex.size * ihex.toFloat() + paint.textSize / 3,
                        paint
                    )
                else
                    canvas.drawText(
                        "",
                        1.1f * textSize,
                        startYShift + showingHeight / hex.size * ihex.toFloat() + paint.textSize / 3,
                        paint
                    )
            }
        // Label the bound after the last color, when the ranges array has one more entry.
        if (ihex == hex.size - 1) {
            try {
                // For the last band this reads the entry after it and draws it at the band's
                // bottom edge plus a third of the text size: 474 + 8.5 = 482.5 in the example.
                val nextArrow = ranges[ihex + 1]
                canvas.drawText(
                    if (nextArrow == nextArrow.toInt().toFloat()) "" + nextArrow.toInt().toString()
                    else nextArrow.toString(),
                    1.1f * textSize,
                    showingHeight / hex.size + dicHei * ihex + startYShift + paint.textSize / 3,
                    paint
                )
            } catch (e: ArrayIndexOutOfBoundsException) {
                // A missing entry raising ArrayIndexOutOfBoundsException is caught and its stack
                // trace printed, so the bitmap is still set as the background.
                e.printStackTrace()
                if (BuildConfig.FLAVOR.contains("appollution") || BuildConfig.FLAVOR.contains("Haifa")
                    || !monPollId.toString().contains("321")
                ) {
                    aArrow
                }
            }
        }
    }
        val backgroundDrawable = BitmapDrawable(resources, bitmap)
        // setBackground exists from API 16 (JELLY_BEAN); older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            legend.setBackground(backgroundDrawable)
        } else {
            legend.setBackgroundDrawable(backgroundDrawable)
        }

    }

    fun slideToBottom(view: View) {
        val animate = TranslateAnimation(
            0f,
            0f,
            0f,
            view.height.toFloat()
        )
        // Moves down by the view's own height over 500 ms, and fillAfter keeps the end offset once
        // the animation ends; visibility becomes GONE right after the start call.
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
        view.visibility = View.GONE
    }

    fun slideToTop(view: View) {
        // Same as slideToBottom, but upward by minus the view's height.
        val animate = TranslateAnimation(
            0f,
            0f,
            0f,
            -view.height.toFloat()
        )
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
        view.visibility = View.GONE
    }

    fun slideToRight(view: View) {
        // Slides right by width - width / 3 in integer pixels, e.g. 100 - 33 = 67, leaving about a
        // third in place; fillAfter holds it there, and isSelected = true makes the next tap slide
        // it back.
        val animate = TranslateAnimation(
            0f,
            (view.width - view.width / 3).toFloat(),
            0f,
            0f
        )
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
        view.isSelected = true
    }

    fun slideToLeft(view: View) {
        // Reverses slideToRight from the same offset back to zero, makes the view visible and
        // clears the selected flag so the next tap slides right again.
        val animate = TranslateAnimation(
            (view.width - view.width / 3).toFloat(),
            0f,
            0f,
            0f
        )
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
        view.visibility = View.VISIBLE
        view.isSelected = false
    }

    companion object {

        ///////////////////////////////////////////////////////////////////////////
        // Statics.
        ///////////////////////////////////////////////////////////////////////////
        private const val DEFAULT_FACE_COLOR = 0xffffff00.toInt()
        private val TAG = javaClass.simpleName
    }
}
