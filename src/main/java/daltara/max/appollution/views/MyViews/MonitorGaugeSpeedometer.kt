/*
 * Draws a circular gauge for an air-quality index: a 240-degree ring of coloured slots with range
 * labels, a needle turned to the current value, the value in the centre and a caption below. A
 * caller assigns an IndexValue to indexMonitor; its setter derives gaugeValue, the colours and the
 * caption, then redraws. onDraw then runs the background, needle, value and description passes in
 * that order, each painting over the one before. Slot colours and legend values come from
 * companion arrays filled once at class load from the range cache entry for id 321, and the
 * degrees per slot are derived from their count at construction. The needle pivot is set in
 * onSizeChanged, and several passes share the oval field through getOval, which overwrites it on
 * each call.
 */
package daltara.max.appollution.views.MyViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import daltara.max.apiadapter.models.IndexValue
import daltara.max.apiadapter.models.Monitor
import daltara.max.apiadapter.models.bao.MonitorRangeInfo
import daltara.max.apiadapter.models.bao.MonitorsRangesInfo
import daltara.max.apiadapter.utils.MathUtil
import daltara.max.appollution.BuildConfig
import daltara.max.appollution.R
import daltara.max.appollution.utils.LogUtil
import daltara.max.appollution.utils.Range
import daltara.max.appollution.views.HelperMyViews
import daltara.max.appollution.views.Pickers

/**
 * Every constructor repeats the same setup: it creates the paints, configures them in
 * initialize(), then builds both ProportionParams tables from sweepAngle.
 */
class MonitorGaugeSpeedometer : View {
    //region VARIABLES
    private var pollutantId:Int = 321
    /**
     * Oval at 0.40 of full size, recomputed by drawNeedle and drawDescription; the needle base
     * sits on its top edge, and the gauge-coloured hub is drawn on it.
     */
    private var circleInnerBounds: RectF? = null
    /**
     * Shared scratch oval: getOval writes it on every call, so what it holds depends on which draw
     * step ran last.
     */
    private lateinit var oval: RectF
    /**
     * Set by updateBounds from the view size, inset by paddingLeft on all four sides; its centre
     * is the needle pivot.
     */
    private var circleOuterBounds: RectF? = null
    /**
     * Side of the square chosen in onMeasure, before the extra 50 px of width is added.
     */
    private var size: Int = 0
    /**
     * Canvas degrees, with 0 at 3 o'clock and angles growing clockwise because y points down. 150
     * is lower left and 30 is lower right, so the gauge spans 360 - (150 - 30) = 240 degrees over
     * the top and leaves a 120-degree gap at the bottom.
     */
    private val circleStartAngle: Int
    private val circleEndAngle: Int
    /**
     * Fill of the central hub; starts as R.color.primary and is replaced by the parsed colour of
     * each IndexValue.
     */
    private var gaugeColor: Int
    /**
     * Value the needle points at, mapped to an angle by convertValueToAngle; the centre text shows
     * indexValueByFlavor instead.
     */
    private var gaugeValue = 0f
    /**
     * Needle rotation pivot; stays at 0,0 until updateBounds runs from onSizeChanged.
     */
    private var centerCircleX: Float? = 0f
    private var centerCircleY: Float? = 0f
    /**
     * Only read by updateBounds: a left padding under half of this (25 px) triggers the extra
     * padding.
     */
    private val mThickness = 50f
    /**
     * Kept across state saves by onSaveInstanceState and onRestoreInstanceState; the setter
     * redraws, and restoring goes through it too.
     */
    var happinessState: Long = 0
        set(stateType) {
            field = stateType
            this.invalidate()
        }


    /**
     * Assigning an IndexValue drives the display: it sets pollutantId, gaugeValue, the hub colour,
     * a text colour picked by HelperMyViews for that background, and the caption, then redraws.
     * Because of the !! on pollutantId and indexValue, assigning null, or a value missing either
     * field, throws NullPointerException after field has already been stored.
     */
    var indexMonitor: IndexValue? = null
        set(value) {
            field = value
            pollutantId = value?.pollutantId!!
            gaugeValue = value?.indexValue!!
        // For the SouthAfrica flavor, values of 8 and above move 0.6 further along the scale
        // before the angle is computed, so 8 becomes 8.6; lower values are unchanged.
        if (gaugeValue>=8 && BuildConfig.FLAVOR == "SouthAfrica"){
            gaugeValue += .6F
        }
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // IndexValue.color must hold a colour string such as #RRGGBB.
            gaugeColor = Color.parseColor(value?.color)
            txtValuePaint.color = Color.parseColor(HelperMyViews.getColorHexByPercent_ByBackgroundColor(null,value?.color))
            // drawDescription splits the caption on this newline, putting the Air_Quality label on
            // one line and the index description on the next.
            txtDescription = resources.getString(R.string.Air_Quality) +"\n"+ Pickers.getIndexDescriptionResource(indexMonitor)
            invalidate()
        }

    var monitor: Monitor? = null
        set(value) {
            field = value
            invalidate()
        }

    companion object {
        @JvmField
        val HAPPY: Long = 0
        @JvmField
        val SAD: Long = 1
        /**
         * Slot colours in drawing order from circleStartAngle. The companion init replaces this
         * literal list with cached range info, and the list's length sets the number of slots and
         * thus sweepAngle.
         */
        private var DEFAULT_COLORS_Array = arrayOf(
            "#00FF00",
            "#FFFF00",
            "#FF0000",
            "#800000"
        )
        /**
         * Legend values: entry i is written at slot i, and one entry beyond the colour count is
         * written at the far end of the last slot.
         */
        private var DEFAULT_RANGES_Array = arrayOf(100f,50f,-1f,-201f,-401f)
        /**
         * In dp; initialize scales it by screen density for the centre value text.
         */
        private const val DEFAULT_LABEL_TEXT_SIZE_DP = 27
        @JvmStatic
        var monitorsRangesInfo:MonitorsRangesInfo? = Pickers.FactorsRangesCache.CACHE
        /**
         * Runs after monitorsRangesInfo is set, since companion initialisers run in declaration
         * order. The !! makes class loading fail when the cache is null or has no entry for id
         * 321, so the cache must be filled before this class is first used.
         */
        init {
            val info: MonitorRangeInfo? = monitorsRangesInfo?.getMonitorRangeInfoByPolId(321)
            DEFAULT_COLORS_Array = info!!.colorsArray
            DEFAULT_RANGES_Array = info.rangesArray
        }
    }



    private val circlePaint: Paint
    private var needlePaint: Paint
    private var txtValuePaint: Paint
    private var txtDescriptionPaint: Paint
    private var txtLegendValuesPaint: Paint
    /**
     * initialize stores a pixel size here, ending at round(18.9 * density), the description size.
     * setLabelTextSize overwrites it with the value text size, and drawDescription reads it when
     * shrinking long captions.
     */
    private var labelTextSizeDP: Float = DEFAULT_LABEL_TEXT_SIZE_DP.toFloat()
    private var txtDescription: String
    private val arrowPath = Path()
    /**
     * Value bands that convertValueToAngle walks in order; each band is worth sweepAngle degrees
     * of needle travel, whatever its width in value units.
     */
    private var proportionParamsArray: Array<ProportionParams>
    private var proportionParamsArray1: Array<ProportionParams>
    /**
     * Degrees of arc per colour slot, also used as the angle that each ProportionParams band
     * contributes to the needle.
     */
    var sweepAngle: Float

    //endregion

    constructor(context: Context) : super(context) {
        this.gaugeColor = this.context.resources.getColor(R.color.primary)

        //circle angles
        this.circleStartAngle = 150
        this.circleEndAngle = 30
        // The 240 degrees divided by the number of colours: with the four literal colours, each
        // slot is 60. The count comes from the array the companion init filled before any instance
        // exists.
        this.sweepAngle = ((360 - (circleStartAngle - circleEndAngle)).toFloat() / DEFAULT_COLORS_Array.size.toFloat())
        this.circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        this.needlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.txtValuePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        this.txtDescriptionPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.txtDescription = resources.getString(R.string.Air_Quality)

        this.txtLegendValuesPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Must follow the Paint creation above, because initialize sets styles and sizes on these
        // objects; it also replaces the description and legend paints with new instances.
        this.initialize()
        proportionParamsArray1 = arrayOf(
            ProportionParams(0f,50f,sweepAngle),
            ProportionParams(50f,100f,sweepAngle),
            ProportionParams(50f,100f,sweepAngle),
            ProportionParams(100f,150f,sweepAngle),
            ProportionParams(150f,300f,sweepAngle),
            ProportionParams(300f,301f,sweepAngle)
        )
        // Needle bands: a value of 120 lies in the third band, so convertValueToAngle adds two
        // full sweepAngle steps plus a share of the 101..151 band.
        proportionParamsArray = arrayOf(
            ProportionParams(0f, 51f,sweepAngle),
            ProportionParams(51f, 101f,sweepAngle),
            ProportionParams(101f, 151f,sweepAngle),
            ProportionParams(151f, 201f,sweepAngle),
            ProportionParams(201f, 301f,sweepAngle),
            ProportionParams(301f, 401f,sweepAngle)
        )
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        this.gaugeColor = this.context.resources.getColor(R.color.primary)

        //circle angles
        this.circleStartAngle = 150
        this.circleEndAngle = 30
        this.sweepAngle = ((360 - (circleStartAngle - circleEndAngle)).toFloat() / DEFAULT_COLORS_Array.size.toFloat())
        this.circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        this.needlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.txtValuePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        this.txtDescriptionPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.txtDescription = resources.getString(R.string.Air_Quality)

        this.txtLegendValuesPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.initialize()
        proportionParamsArray1 = arrayOf(
            ProportionParams(0f,50f,sweepAngle),
            ProportionParams(50f,100f,sweepAngle),
            ProportionParams(50f,100f,sweepAngle),
            ProportionParams(100f,150f,sweepAngle),
            ProportionParams(150f,300f,sweepAngle),
            ProportionParams(300f,301f,sweepAngle)
        )
        proportionParamsArray = arrayOf(
            ProportionParams(0f, 51f,sweepAngle),
            ProportionParams(51f, 101f,sweepAngle),
            ProportionParams(101f, 151f,sweepAngle),
            ProportionParams(151f, 201f,sweepAngle),
            ProportionParams(201f, 301f,sweepAngle),
            ProportionParams(301f, 401f,sweepAngle)
        )
        LogUtil.e("")
        this.setupAttributes(attrs)
        if (isInEditMode) {
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        this.gaugeColor = this.context.resources.getColor(R.color.primary)

        //circle angles
        this.circleStartAngle = 150
        this.circleEndAngle = 30
        this.sweepAngle = ((360 - (circleStartAngle - circleEndAngle)).toFloat() / DEFAULT_COLORS_Array.size.toFloat())
        this.circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        this.needlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.txtValuePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        this.txtDescriptionPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.txtDescription = resources.getString(R.string.Air_Quality)

        this.txtLegendValuesPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.initialize()
        proportionParamsArray1 = arrayOf(
            ProportionParams(0f,50f,sweepAngle),
            ProportionParams(50f,100f,sweepAngle),
            ProportionParams(50f,100f,sweepAngle),
            ProportionParams(100f,150f,sweepAngle),
            ProportionParams(150f,300f,sweepAngle),
            ProportionParams(300f,301f,sweepAngle)
        )
        proportionParamsArray = arrayOf(
            ProportionParams(0f, 51f,sweepAngle),
            ProportionParams(51f, 101f,sweepAngle),
            ProportionParams(101f, 151f,sweepAngle),
            ProportionParams(151f, 201f,sweepAngle),
            ProportionParams(201f, 301f,sweepAngle),
            ProportionParams(301f, 401f,sweepAngle)
        )
        this.setupAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {

        this.gaugeColor = this.context.resources.getColor(R.color.primary)

        //circle angles
        this.circleStartAngle = 150
        this.circleEndAngle = 30
        this.sweepAngle = ((360 - (circleStartAngle - circleEndAngle)).toFloat() / DEFAULT_COLORS_Array.size.toFloat())
        this.circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        this.needlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.txtValuePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        this.txtDescriptionPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.txtDescription = resources.getString(R.string.Air_Quality)

        this.txtLegendValuesPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.initialize()
        proportionParamsArray1 = arrayOf(
            ProportionParams(0f,50f,sweepAngle),
            ProportionParams(50f,100f,sweepAngle),
            ProportionParams(50f,100f,sweepAngle),
            ProportionParams(100f,150f,sweepAngle),
            ProportionParams(150f,300f,sweepAngle),
            ProportionParams(300f,301f,sweepAngle)
        )
        proportionParamsArray = arrayOf(
            ProportionParams(0f, 51f,sweepAngle),
            ProportionParams(51f, 101f,sweepAngle),
            ProportionParams(101f, 151f,sweepAngle),
            ProportionParams(151f, 201f,sweepAngle),
            ProportionParams(201f, 301f,sweepAngle),
            ProportionParams(301f, 401f,sweepAngle)
        )
        this.setupAttributes(attrs)
    }

    /**
     * Order matters: each pass paints over the previous one, so the hub from drawNeedle covers the
     * inner part of the ring, and the value text lands on the hub.
     */
    override fun onDraw(canvas: Canvas) {
        LogUtil.e("")
        super.onDraw(canvas)
        drawCircleBackground(canvas)
        drawNeedle(canvas)
        drawValueInCenter(canvas)
        drawDescription(canvas)
    }

    /**
     * Draws one arc per colour on the 0.60 oval, each concreteSweepAngle wide, starting at
     * circleStartAngle, and writes each slot's range label on a circle around the oval centre.
     * With 4 colours, slots start at 150, 210, 270 and 330 degrees.
     */
    private fun drawCircleBackground(canvas: Canvas) {

        this.oval = this.getOval(canvas, 0.60f)

        // The stroke is close to half the oval width, so a 240 px oval gets a band about 114 px
        // thick.
        this.circlePaint.strokeWidth = oval.width() / 2.1f

        //fill all States of the gauge according to slots count
        val allConcreteSweepAngle =(360-(circleStartAngle - circleEndAngle)).toFloat()
        val concreteSweepAngle = allConcreteSweepAngle/ DEFAULT_COLORS_Array.size.toFloat()
        for ((index, color) in DEFAULT_COLORS_Array.withIndex()) {
            val startAngle = circleStartAngle.toFloat() + concreteSweepAngle  * index
            val sweepAngle = concreteSweepAngle
            this.circlePaint.color = Color.parseColor(color)
            canvas.drawArc(this.oval, startAngle, sweepAngle, false, this.circlePaint)

            val PADDING = circlePaint.strokeWidth
            // The label radius is taken from the view width rather than from the oval.
            val radius = width.toFloat() / 2.2f
            // some flavors place the legend labels in the middle of each slot instead of at its start
            val hintAngle = if(BuildConfig.FLAVOR == "LiverpoolAir" ||
                BuildConfig.FLAVOR == "CheshireWestAir" ||
                BuildConfig.FLAVOR == "UKAir" ||
                BuildConfig.FLAVOR == "AireTLAXCALA" ||
                BuildConfig.FLAVOR == "MauritiusAir"
            ){
                // Middle of the slot: with 60-degree slots, slot 1 gets its label at 150 + 60 *
                // 1.5 = 240 degrees.
                circleStartAngle  + (concreteSweepAngle * (index+0.50f))
            }else {
                // Start of the slot: slot 1 gets its label at 150 + 60 = 210 degrees.
                circleStartAngle  + concreteSweepAngle  * index
            }
            val contact: PointF = pointFromAngleDegrees(
                PointF(oval.centerX(), oval.centerY()),
                radius,
                hintAngle
            )

            // AireTLAXCALA keeps the coloured arcs but draws no legend values.
            if (BuildConfig.FLAVOR == "AireTLAXCALA") continue
            val valueRepresentation = MathUtil.getValueStringRepresentationWithCheckIntOrFloat(DEFAULT_RANGES_Array[index])
            // Subtracting half of (descent + ascent) moves the baseline so the text is vertically
            // centred on the contact point; the metrics come from txtDescriptionPaint, while
            // txtLegendValuesPaint draws.
            canvas.drawText(valueRepresentation,
                contact.x,
                contact.y - (txtDescriptionPaint.descent() + txtDescriptionPaint.ascent()) / 2,
                txtLegendValuesPaint)
            // When there is one more range value than colours, the extra value closes the scale at
            // the end of the last slot. With 4 colours and 5 ranges, the fifth label goes at 150 +
            // 60 * 4 = 390, the same point as 30 degrees.
            if (index==DEFAULT_COLORS_Array.size-1 &&
                DEFAULT_RANGES_Array.size>DEFAULT_COLORS_Array.size){
                val hintAngleLast = (circleStartAngle  + concreteSweepAngle * (index+1))
                val contactLast: PointF = pointFromAngleDegrees(
                    PointF(oval.centerX(), oval.centerY()),
                    radius,
                    hintAngleLast
                )
                canvas.drawText(MathUtil.getValueStringRepresentationWithCheckIntOrFloat(DEFAULT_RANGES_Array[index+1]),
                    contactLast.x,
                    contactLast.y - (txtDescriptionPaint.descent() + txtDescriptionPaint.ascent()) / 2,
                    txtLegendValuesPaint)
            }

        }

    }

    /**
     * Returns the left x at which text of fontSize sits centred in widthToFitStringInto, shifted
     * left by half the font size. Text measuring 40 px in a 100 px width at size 10 gives (100 -
     * 40) / 2 = 30, minus 5, so 25.
     */
    fun getApproxXToCenterText(text:String, fontSize:Float = 10F, widthToFitStringInto:Int):Int {
        val paint = Paint()
        paint.textSize = fontSize

        val bounds = paint.measureText(text)
        val x = (widthToFitStringInto - bounds) / 2f
        return x.toInt() - (fontSize/2f).toInt()
    }

    /**
     * Converts to radians and delegates; angles follow the drawArc convention, with 0 at 3 o'clock
     * and increasing clockwise.
     */
    fun pointFromAngleDegrees(center: PointF, radius: Float, angleDegrees: Float): PointF {
        return pointFromAngleRadians(center, radius, Math.toRadians(angleDegrees.toDouble()))
    }


    /**
     * Point at radius from center: because y points down, 90 degrees lands directly below center
     * and 270 directly above.
     */
    fun pointFromAngleRadians(center: PointF, radius: Float, angleRadians: Double): PointF {
        return PointF(
            (center.x + radius * Math.cos(angleRadians)).toFloat(),
            (center.y + radius * Math.sin(angleRadians)).toFloat()
        )
    }

    /**
     * Maps 0..100 % linearly from the last ranges entry (0 %) to the first (100 %). With the
     * edit-mode ranges 100..-400, 50 % gives -400 + 50 * 500 / 100 = -150.
     */
    private fun convertToValue(percent:Double):Double{
        val ranges = if(isInEditMode) intArrayOf(100,50,0,-200,-400) else
            resources.getIntArray(R.array.ranges_IND)

        val startValue = ranges[ranges.size-1].toDouble()
        return  startValue+(percent*(ranges[0]-startValue)/100.0)
    }

    private fun drawArcSegment(
        canvas: Canvas,
        cx: Float,
        cy: Float,
        rInn: Float,
        rOut: Float,
        startAngle: Float,
        sweepAngle: Float,
        fill: Paint,
        stroke: Paint
    ) {
    }

    /**
     * Outlines the full-size oval and a 10 px-radius circle at its centre in blue; through getOval
     * it also overwrites the shared oval field.
     */
    private fun drawCenter(canvas: Canvas) {
        val oval = getOval(canvas, 1f)
        val paint = Paint()
        // Smooth out edges of what is drawn without affecting shape.
        paint.isAntiAlias = true
        paint.color = Color.BLUE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 8f
        paint.strokeCap = Paint.Cap.ROUND

        canvas.drawCircle(oval.centerX(), oval.centerY(), (oval.width() / 2), paint)

        // draw small circle in the center
        canvas.drawCircle(oval.centerX(), oval.centerY(), 10f, paint)
    }

    /**
     * Builds an upright triangle whose tip is at oval.height / 8 and whose 40 px base sits on the
     * top of the 0.40 oval, rotates the canvas about the pivot, draws it, then paints the hub. The
     * +90 aims the upright needle, which points at 270 degrees, at the arc angle, since 270 +
     * angle + 90 equals the angle modulo 360.
     */
    private fun drawNeedle(canvas: Canvas) {
        this.oval = this.getOval(canvas, 1f)

        this.circleInnerBounds = this.getOval(canvas, 0.40f)
        canvas.save()
        this.arrowPath.reset()
        this.arrowPath.moveTo(this.circleInnerBounds!!.centerX(), this.oval.height() / 8)
        this.arrowPath.lineTo(this.circleInnerBounds!!.centerX() -  20, this.circleInnerBounds!!.top)//left
        this.arrowPath.lineTo(this.circleInnerBounds!!.centerX() + 20, this.circleInnerBounds!!.top)//right
        this.arrowPath.close()
        this.needlePaint.style = Paint.Style.FILL
        val degreeNeedle = convertValueToAngle() + 90
        // The !! holds because both pivot fields start at 0f and only updateBounds assigns them.
        canvas.rotate(degreeNeedle , this.centerCircleX!!, this.centerCircleY!!)
        // 2000 marks a missing value: no needle is drawn then
        if (this.indexMonitor?.indexValueByFlavor != 2000){
            canvas.drawPath(this.arrowPath, needlePaint)
        }

        // Undoes the rotation so the hub arcs below are drawn unrotated.
        canvas.restore()

        // The hub is filled with gaugeColor across the same 240 degrees, then outlined in the
        // needle's colour, which is restored so the next draw's needle keeps it.
        val oldColor = needlePaint.getColor()
        needlePaint.setColor(gaugeColor )
        needlePaint.style = Paint.Style.FILL
        canvas.drawArc(circleInnerBounds!!, circleStartAngle.toFloat(), ((360
                - (circleStartAngle - circleEndAngle))).toFloat(), false, needlePaint)
        needlePaint.setColor(oldColor)
        needlePaint.style = Paint.Style.STROKE
        canvas.drawArc(circleInnerBounds!!, circleStartAngle.toFloat(), ((360
                - (circleStartAngle - circleEndAngle))).toFloat(), false, needlePaint)
    }

    /**
     * Writes the index at the canvas centre, nudged 7 px left and 14 px down; subtracting half of
     * (descent + ascent) puts the text's vertical middle on that point.
     */
    private fun drawValueInCenter(canvas: Canvas) {
        val centerX = (canvas.width / 2).toFloat()-7
        val centerY = (canvas.height / 2 - (txtValuePaint.descent() + txtValuePaint.ascent()) / 2)+14

        if (BuildConfig.FLAVOR != "AireTLAXCALA") {
            // Same 2000 marker as the needle, or no index yet: "--" is shown instead of the number.
            if (indexMonitor == null || indexMonitor?.indexValueByFlavor==2000){
                canvas.drawText("--",
                    centerX,
                    centerY,
                    txtValuePaint)
            } else
                canvas.drawText((indexMonitor?.indexValueByFlavor).toString(),
                    centerX,
                    centerY,
                    txtValuePaint)
        }
        var oldColor = txtValuePaint.getColor()
        txtValuePaint.setColor(Color.BLUE)
        txtValuePaint.style = Paint.Style.STROKE
        txtValuePaint.setColor(oldColor)
        txtValuePaint.style = Paint.Style.FILL


    }

    /**
     * Draws each line of txtDescription centred under the inner oval, starting at 90 % of the full
     * oval's height and moving down one line height (descent - ascent) per line.
     */
    private fun drawDescription(canvas: Canvas) {
        val oval = this.getOval(canvas, 1f)
        this.circleInnerBounds = this.getOval(canvas, 0.40f)

        val centerX = circleInnerBounds!!.centerX()
        var y = oval.height()*.9f

        // Captions over 40 characters drop to 80 % of labelTextSizeDP, and the paint keeps that
        // size for later draws.
        if (txtDescription.length > 40) {
            txtDescriptionPaint.setTextSize(labelTextSizeDP * 0.80f)
        }


        val list = txtDescription.split("\n")

        for (s in list) {
            canvas.drawText(
                s,
                centerX,
                y,
                txtDescriptionPaint
            )
            y += txtDescriptionPaint.descent() - txtDescriptionPaint.ascent()

        }
    }

    /**
     * Steps lines the same way as drawDescription, but drops trailing empty lines, so "a\nb\n"
     * draws two lines.
     */
    fun drawMultiline(str: String, canvas: Canvas, x: Float, y: Float, paint: Paint) {
        var y = y
        val lines =  str.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (line in lines) {
            canvas.drawText(line, x, y, paint)
            y += -paint.ascent() + paint.descent()
        }
    }

    /**
     * Walks the bands in order. It adds sweepAngle for each band the value has passed, adds a
     * proportional share for the band that contains it, then stops, so a value beyond every band
     * collects them all. With 60-degree bands and value 76: 0..51 adds 60, then 51..101 adds 25 /
     * rangeAbs * 60, which is 30 if rangeAbs is 50, giving 90 plus 150, or 240.
     */
    private fun convertValueToAngle(): Float {
        var degreeForValue = 0F
        for (proportionParams in proportionParamsArray) {
            LogUtil.e("proportionParams: $proportionParams")
            degreeForValue += calcRangeValue(gaugeValue ,proportionParams)

            val range = Range.create(proportionParams.startValue,proportionParams.endValue)
            if (range.contains(gaugeValue)) break;
        }
        LogUtil.e("degreeForValue:" + degreeForValue)
        // Wisconsin shifts the needle by fixed amounts per value band: -5 degrees for 10..124, +5
        // for 175..250 and +10 above 250.
        if (BuildConfig.FLAVOR == "Wisconsin") {
            val degreeFotDisplay = when (true) {
                (gaugeValue >= 10F && gaugeValue <= 124F) -> degreeForValue - 5
                (gaugeValue >= 175F && gaugeValue <= 250F) -> degreeForValue + 5
                (gaugeValue > 250) ->  degreeForValue + 10
                else ->  degreeForValue
            }
            return  degreeFotDisplay + circleStartAngle
        } else {
            return degreeForValue + circleStartAngle
        }



    }

    /**
     * Density turns dp into pixels: at density 2, the value text is round(27 * 2) = 54 px, the
     * description round(18.9 * 2) = 38 px and the legend 38 / 1.2, about 31.7 px. The last four
     * lines give every paint R.color.primary, replacing the black set for the description.
     */
    private fun initialize() {
        circlePaint.style = Paint.Style.FILL_AND_STROKE

        needlePaint.strokeWidth = 8f
        needlePaint.style = Paint.Style.STROKE

        txtValuePaint.style = Paint.Style.FILL
        txtValuePaint.strokeWidth = 1f
        this.labelTextSizeDP = Math.round(
            (DEFAULT_LABEL_TEXT_SIZE_DP * resources.displayMetrics.density).toDouble()
        ).toFloat()

        val tp = Typeface.create("Helvetica", Typeface.BOLD)
        txtValuePaint.typeface = tp
        txtValuePaint.textSize = labelTextSizeDP
        txtValuePaint.textAlign = Paint.Align.CENTER
        txtValuePaint.isLinearText = true

        txtDescriptionPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        txtDescriptionPaint.setStyle(Paint.Style.FILL)
        txtDescriptionPaint.setStrokeWidth(2f)
        txtDescriptionPaint.setColor(Color.BLACK)
        this.labelTextSizeDP = Math.round(
            (18.9 * resources.displayMetrics.density)
        ).toFloat()
        txtDescriptionPaint.setTextSize(labelTextSizeDP)
        txtDescriptionPaint.setTextAlign(Paint.Align.CENTER)
        txtDescriptionPaint.setLinearText(true)

        txtLegendValuesPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        txtLegendValuesPaint.setStyle(Paint.Style.FILL)
        txtLegendValuesPaint.setStrokeWidth(3f)
        txtLegendValuesPaint.setTextSize(labelTextSizeDP/1.2f)
        txtLegendValuesPaint.setTextAlign(Paint.Align.CENTER)
        txtLegendValuesPaint.setLinearText(true)
        needlePaint.color = ContextCompat.getColor(context, R.color.primary)
        txtValuePaint.color = ContextCompat.getColor(context, R.color.primary)
        txtDescriptionPaint.color = ContextCompat.getColor(context, R.color.primary)
        txtLegendValuesPaint.color = ContextCompat.getColor(context, R.color.primary)


    }


    /**
     * Sets up the attributes
     *
     * @param attrs AttributeSet
     */
    private fun setupAttributes(attrs: AttributeSet?) {
        LogUtil.e("")
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.EmotionalFaceView, 0, 0)
        a.recycle()
    }

    /**
     * Recomputes the needle pivot for each new size; the rotation in drawNeedle depends on this
     * having run.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.updateBounds()
    }

    /**
     * Takes a size in dp and applies it in pixels to the centre value text only; it also replaces
     * labelTextSizeDP, which drawDescription reads for long captions.
     */
    fun setLabelTextSize(labelTextSizeDP: Int) {
        this.labelTextSizeDP = Math.round(
            (labelTextSizeDP * getResources().getDisplayMetrics().density).toDouble()
        ).toFloat()
        txtValuePaint.textSize = this.labelTextSizeDP
        invalidate()
    }

    /**
     * Makes the view a square of the smaller measured side plus 50 px of extra width, so 600 x 400
     * becomes 450 x 400.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        LogUtil.e(
            "w-" + MeasureSpec.toString(widthMeasureSpec) + " h-" + MeasureSpec.toString(
                heightMeasureSpec
            )
        )
        val w = Math.min(measuredWidth, measuredHeight)
        this.size = w
        setMeasuredDimension(w + 50, w)
    }

    /**
     * Wraps the parent's state and happinessState in a Bundle, under the two keys that
     * onRestoreInstanceState reads back.
     */
    override fun onSaveInstanceState(): Parcelable? {
        LogUtil.e("")
        val bundle = Bundle()
        bundle.putLong("happinessState", this.happinessState)
        bundle.putParcelable("superState", super.onSaveInstanceState())
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        LogUtil.e("")
        var viewState = state
        if (viewState is Bundle) {
            val bundle: Bundle = viewState
            this.happinessState = bundle.getLong("happinessState", 0)
            // A Bundle without "superState" makes this !! throw, so only Bundles from
            // onSaveInstanceState should arrive here.
            viewState = bundle.getParcelable("superState")!!
        }
        super.onRestoreInstanceState(viewState)
    }

    /**
     * If the left padding is under 25 px, grows left, top and right by 5 and shrinks bottom by 5,
     * so each call repeats this until the left reaches 25. It then insets the outer bounds by
     * paddingLeft on every side and takes their centre as the pivot.
     */
    private fun updateBounds() {
        LogUtil.e("")
        if (this.paddingLeft < mThickness / 2) {
            this.setPadding(
                this.paddingLeft + 5, this.paddingTop + 5, this.paddingRight + 5,
                this.paddingBottom - 5
            )
        }
        this.circleOuterBounds =
            RectF(
                (this.paddingLeft + 0).toFloat(),
                (this.paddingLeft + 0).toFloat(),
                (width - this.paddingLeft).toFloat(),
                (height - this.paddingLeft + 0).toFloat()
            )

        this.centerCircleX = this.circleOuterBounds!!.centerX()
        this.centerCircleY = this.circleOuterBounds?.centerY()
    }

    /**
     * Returns a square of availableWidth * factor, or 2 * availableHeight * factor when the view
     * is under half as high as wide. The square is centred in the padded area, shifted by
     * paddingLeft / 2 - 15 px, and also stored in oval. For a 400 x 300 canvas, no padding, factor
     * 0.6: the side is 240, and (25, 25, 265, 265) is offset by (65, 30) to (90, 55, 330, 295).
     */
    private fun getOval(canvas: Canvas, factor: Float): RectF {
        LogUtil.e("factor-$factor")
        val availableWidth = canvas.width - paddingLeft - paddingRight
        val availableHeight = canvas.height - paddingTop - paddingBottom
        // square bounds, sized by the width unless the view is too low for it
        if (availableHeight * 2 >= availableWidth) {
            val side = availableWidth * factor + 25f
            this.oval = RectF(25f, 25f, side, side)
        } else {
            val side = availableHeight * 2f * factor + 25f
            this.oval = RectF(25f, 25f, side, side)
        }
        oval.offset(
            (availableWidth - oval.width()) / 2 + paddingLeft / 2 - 15f,
            (availableHeight - oval.height()) / 2 + paddingTop
        )
        return oval
    }

    /**
     * Returns the band's full rangeAngle when the value lies outside it, otherwise the fraction
     * |value - startValue| / rangeAbs of rangeAngle.
     */
    private fun calcRangeValue(value:Float,proportionParams: ProportionParams):Float{
        val range = Range.create(proportionParams.startValue,proportionParams.endValue)
        return if (range.contains(value)) {
            val n1 =  range.rangeAbs
            val v = Math.abs(value-proportionParams.startValue)
            val p = v / n1
            val nn1 = p * proportionParams.rangeAngle
            nn1

        }else {
            proportionParams.rangeAngle
        }

    }

    /**
     * One band of the needle scale: values from startValue to endValue map onto rangeAngle
     * degrees.
     */
    data class ProportionParams(var startValue:Float,var endValue:Float,var rangeAngle:Float)

    /**
     * Expresses value as a percentage between the smaller and larger end of the ranges array, in
     * whichever order the array stores them; UKAir flavors measure from 0 instead. With ends 100
     * and -400, a value of -150 gives (-150 + 400) / 500 * 100 = 50.
     */
    fun convertToNolSto(value: Int): Double {
        val ranges = resources.getIntArray(R.array.ranges_IND)
        val rightMax: Double
        var leftMin: Double

        if (ranges[0] > ranges[ranges.size - 1]) {
            rightMax = ranges[0].toDouble()
            leftMin = ranges[ranges.size - 1].toDouble()
        } else {
            leftMin = ranges[0].toDouble()
            rightMax = ranges[ranges.size - 1].toDouble()
        }

        if (BuildConfig.FLAVOR.contains("UKAir")) {
            leftMin = 0.0
        }

        return (value - leftMin) / (rightMax - leftMin).toFloat() * 100
    }

    /**
     * Uses the same mapping as the private Double overload, always reading the resource array: 0 %
     * is the last entry and 100 % the first.
     */
    fun convertToValue(percent: Int): Double {
        val ranges = resources.getIntArray(R.array.ranges_IND)
        val startValue = ranges[ranges.size - 1].toDouble()
        return percent.toFloat() * (ranges[0] - startValue).toFloat() / 100 + startValue
    }

}
