/*
 * Draws a compass dial that turns by the negated heading. On it sit hourly sun and moon dots, sun
 * and moon needles, GNSS satellites, a Qibla needle that turns green and vibrates when aligned,
 * and text readouts along the view's top and bottom edges. init runs on construction and on every
 * size change. It rebuilds the paints and, once MainActivity.STATE holds a location, computes the
 * body positions with the astro library; positionsLoaded gates every body layer. onDraw works out
 * compassRotation, then calls the helpers inside one translated and rotated canvas. Each helper
 * pops the save that onDraw pushed just before it, and onDraw pushes a fresh save after each.
 */
package com.ixranix.khaledhabbachi.qibla.view.viewcompass

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.ixranix.khaledhabbachi.qibla.MainActivity
import com.ixranix.khaledhabbachi.qibla.R
import com.ixranix.khaledhabbachi.qibla.view.MyView

import app.astro.AstroUtils
import app.astro.BearingDistance
import app.astro.GeoPoint
import app.astro.HourlyEphemeris
import app.astro.SunMoonInfo

import shapes.ShapeFactory

import java.text.DecimalFormat
import java.util.GregorianCalendar
import java.util.Locale

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Compass dial with the Qibla, Sun and Moon needles, the satellites and the header texts.
 */
class Compass(context: Context, attrs: AttributeSet) : MyView(context, attrs) {
    /**
     * Re-arm flag for the alignment buzz: drawQiblaNeedle sets it once the needle is more than 10°
     * away from the heading, and vibrate clears it, so each approach buzzes at most once.
     */
    private var vibrateNeeded: Boolean = true

    /* fields */
    private val kaabaBitmap = BitmapFactory.decodeResource(resources, R.drawable.kaaba_y)
    private var qiblaBitmapPaint: Paint? = null
    private val handler: Handler = Handler()
    /**
     * Reposts itself every 500 ms, so once posted it keeps flipping textPaint until the handler's
     * callbacks are removed in onDetachedFromWindow.
     */
    private var ticker: Runnable = object : Runnable {
        override fun run() {
            // blinks the header text between white and the Qibla colour
            textPaint!!.color = if (textPaint!!.color == Color.WHITE) qiblaPaint!!.color else Color.WHITE
            handler.postDelayed(this, 500L)
        }
    }
    /**
     * Raw heading in degrees as passed to setHed; onDraw turns it into compassRotation.
     */
    private var heading = 0f
    /**
     * Heading that the dial is turned by, recomputed on each draw. Declination is added only when
     * location is enabled.
     */
    private var compassRotation = 0f
    /**
     * Grows by 1° on every drawSunRays call and is never reset, which makes the rays spin frame by
     * frame.
     */
    private var dashRotation = 0f
    /**
     * Set once the blink task has been posted, so later draws do not post it again;
     * onDetachedFromWindow clears it.
     */
    var run: Boolean = false
    var stat: Boolean = false
    /**
     * When set, the next drawHeaderText call starts the blink task if it is not already running.
     */
    var magneticFieldError: Boolean = false
    private var density2 = 0f
    /**
     * Dash offset and spacing for the PathDashPathEffect on the sun rays; drawSunRays advances the
     * phase by 2 per call.
     */
    private var dashPhase = 0f
    private var dashAdvance = 0f
    private val northPath = Path()
    private val southPath = Path()
    private var strokeWidthPx: Int = 0
    private var tickPaint: Paint? = null
    private var ringPaint: Paint? = null
    private var textPaint: Paint? = null
    private var northPaint: Paint? = null
    private var southPaint: Paint? = null
    private var degreePaint: Paint? = null
    private var directionPaint: Paint? = null
    private var degreeTextPaint: Paint? = null
    private var compassTypeface: Typeface? = null
    private var arabTypeface: Typeface? = null
    private var sunPaint: Paint? = null
    private var sunLinePaint: Paint? = null
    private var sunRayPaint: Paint? = null
    private var sunRingPaint: Paint? = null
    private var moonLinePaint: Paint? = null
    private var outerRingPaint: Paint? = null
    private var qiblaPaint: Paint? = null
    private var qiblaLinePaint: Paint? = null
    private lateinit var myShape: ShapeFactory
    private lateinit var dashPath: Path
    private lateinit var moonPoints: ArrayList<GeoPoint>
    private lateinit var sunPoints: ArrayList<GeoPoint>
    private var moonPhase = 0.0
    private var moonPosition: GeoPoint? = null
    private var sunPosition: GeoPoint? = null
    private var qiblaInfo: BearingDistance? = null
    /**
     * Qibla bearing minus 360. canvas.rotate treats it as the same direction, and normalizeAngle
     * is applied before it is shown or compared.
     */
    private var qiblaAngle = 0f
    private var moonVisible: Boolean = true
    private var qiblaVisible: Boolean = true
    private var satellitesVisible = false
    private var sunVisible: Boolean = true
    /**
     * Stays false until loadPositions has run, which needs a known location. Until then onDraw
     * skips the header text and all body, satellite and Qibla layers.
     */
    private var positionsLoaded = false

    init {
        init()
    }

    /**
     * Puts a small dot at each hourly sun and moon position. The longitude field is used as the
     * bearing, and the latitude as the height above the horizon.
     */
    private fun drawBodyDots(canvas: Canvas) {
        if (this.sunVisible) {
            for (ph in sunPoints) {
                val gc = MainActivity.STATE
                // With location enabled the dial already includes declination, so true bearings
                // are used as they are. Otherwise the dial is magnetic, so declination is
                // subtracted from the bearing.
                if (gc.isLocationEnabled) canvas.rotate(ph.longitude.toFloat() - 360) else
                    canvas.rotate(normalizeAngle(ph.longitude.toFloat() - 360 - gc.declination))
                // Maps height to distance from the centre: 90° lands at the centre and 0° on the
                // rim. For example, latitude 30 gives 60/90, or two thirds of radius.
                val yOffset = ((90.0 - ph.latitude) / 90.0 * radius).toInt()
                canvas.drawCircle(0f, -yOffset.toFloat(), 2f, sunPaint!!)
                // Pops back to the centred, rotated frame and pushes it again, so the next dot
                // starts unrotated. One extra save stays on the stack after each list.
                canvas.restore()
                canvas.save()
            }
        }
        if (this.moonVisible) {
            for (ph in moonPoints) {
                val gc = MainActivity.STATE
                if (gc.isLocationEnabled) canvas.rotate(ph.longitude.toFloat() - 360) else
                    canvas.rotate(normalizeAngle(ph.longitude.toFloat() - 360 - gc.declination))
                val yOffset = ((90.0 - ph.latitude) / 90.0 * radius).toInt()
                moonPaint.color = Color.WHITE
                canvas.drawCircle(0f, -yOffset.toFloat(), 2f, moonPaint)
                canvas.restore()
                canvas.save()
            }
        }
    }

    /* === DRAW: Dial ticks, labels and basic structure === */
    private fun drawDial(canvas: Canvas) {
        // The compass letters and their triangles sit on an inner ring at half the radius, while
        // the degree ticks sit on the outer ring.
        val yOffset = radius * 0.5f
        ringPaint!!.strokeWidth = radius / 20
        directionPaint!!.textAlign = Paint.Align.CENTER
        val labelSize = radius * 1
        val labelSizeScale = 9f
        directionPaint!!.textSize = labelSize / labelSizeScale
        // The width of "W" sets the size of the N and S triangles: each is 2 letter widths wide
        // and 2 tall.
        val letterWidth = directionPaint!!.measureText("W").toInt().toFloat()
        northPath.reset()
        northPath.moveTo(-letterWidth, -yOffset)
        northPath.lineTo(letterWidth, -yOffset)
        northPath.lineTo(0f, -yOffset - 2f * letterWidth)
        northPath.close()
        southPath.reset()
        southPath.moveTo(-letterWidth, yOffset)
        southPath.lineTo(letterWidth, yOffset)
        southPath.lineTo(0f, 2f * letterWidth + yOffset)
        southPath.close()
        var northLabel = "N"
        var northFillPaint = northPaint
        // With location enabled the heading is true, so the north triangle takes the south colour
        // and is labelled "T".
        if (MainActivity.STATE.isLocationEnabled) {
            northFillPaint = southPaint
            northLabel = "T"
        }
        canvas.drawPath(northPath, northFillPaint!!)
        canvas.drawPath(southPath, southPaint!!)
        canvas.drawText(northLabel, 0f, -yOffset - 0.3f * letterWidth, directionPaint!!)
        canvas.drawText(
            "S", 0f, 0.3f * letterWidth + yOffset + directionPaint!!.descent() * 3, directionPaint!!
        )
        canvas.drawText("E", 0.5f * letterWidth + yOffset, (directionPaint!!.descent() * 3) / 2f, directionPaint!!)
        canvas.drawText("W", -yOffset - 0.65f * letterWidth, (directionPaint!!.descent() * 3) / 2f, directionPaint!!)
        canvas.drawCircle(0f, 0f, radius, outerRingPaint!!)
        val outerRadius = radius + radius / 40
        canvas.drawCircle(0f, 0f, outerRadius, ringPaint!!)
        canvas.drawCircle(0f, 0f, yOffset, outerRingPaint!!)

        // ticks and degree numbers
        var deg = 0
        // Each pass draws one outer tick and turns the canvas 15°, so 24 passes make a full turn
        // and leave the rotation where it began.
        while (true) {
            val ang = deg * 15.0
            // A line drawn through the centre covers both opposite directions, so these four
            // angles give spokes in 8 directions.
            if (ang == 0.0 || ang == 90.0 || ang == 45.0 || ang == 135.0) {
                canvas.drawLine(0f, -yOffset, 0f, yOffset, tickPaint!!)
            }
            canvas.drawLine(0f, -radius, 0f, 10 - radius, degreePaint!!)
            val degreeText = ang.toInt().toString()
            degreeTextPaint!!.textSize = radius * 1.2f / labelSizeScale
            val textHeight = degreeTextPaint!!.measureText("yY").toInt()
            val textWidth = degreeTextPaint!!.measureText(degreeText).toInt()
            // Only multiples of 45 get a number (0, 45, … 315). Each is drawn centred just inside
            // the tick and turns with the dial.
            if (ang.toInt() % 45 == 0) canvas.drawText(
                degreeText,
                (-textWidth / 2).toFloat(),
                textHeight + 10 - radius,
                degreeTextPaint!!
            )
            canvas.rotate(15f)
            deg++
            if (deg > 23) {
                // Pops the save that onDraw pushed just before drawDial.
                canvas.restore()
                return
            }
        }
    }

    /* === DRAW: North pointer at the top of the view === */
    private fun drawNorthNeedle(canvas: Canvas) {
        // Works in screen space before onDraw rotates anything, so this pointer stays fixed at the
        // top centre of the view as the heading mark.
        canvas.translate(px.toFloat(), (marg + strokeWidthPx).toFloat())
        // The needle size comes from the gap between the dial edge and the nearer view edge: rh is
        // 80% of that gap.
        val rh = ((min(px, py) - radius) * 0.8f)
        val needleLen = rh * 1.6f
        val pointer = Path()
        pointer.reset()
        pointer.moveTo(-rh * 0.4f, 0f)
        pointer.lineTo(rh * 0.4f, 0f)
        pointer.lineTo(0f, rh * 0.8f)
        pointer.close()
        canvas.drawPath(pointer, northPaint!!)
        canvas.drawLine(0f, 0f, 0f, needleLen, northPaint!!)
        canvas.restore()
    }

    private fun drawHeaderText(canvas: Canvas) {
        // Posts the blink task only once per run flag, 50 ms after the first draw that sees the
        // field error.
        if (!this.run) {
            if (magneticFieldError) {
                this.run = true
                handler.postDelayed(CompassBlinkTask(this), 50)
            }
        }
        textPaint!!.textSize = radius * 0.119f
        val qibla = context.getString(R.string.ElQibla)
        val north = context.getString(R.string.North)
        val direction = context.getString(R.string.Deriction)
        // The width of "yY" is used as the line height for every header row.
        val textH = textPaint!!.measureText("yY")
        // Angle from the heading to the Qibla bearing, shown under the left top label.
        val offsetQibla = String.format(Locale.ENGLISH, "%1$.1f", normalizeAngle(compassRotation - qiblaAngle))
        val qiblaString = String.format(Locale.ENGLISH, "%1$.1f", normalizeAngle(qiblaAngle))
        val northString = String.format(Locale.ENGLISH, "%1$.1f", normalizeAngle(compassRotation))
        // The text is inset by twice marg from the left and right edges. px*2 is used as the view
        // width and py*2 as its height.
        val twicePadding = marg * 2
        val rightX = px * 2 - twicePadding
        val leftX = twicePadding
        textPaint!!.typeface = arabTypeface
        textPaint!!.textAlign = Paint.Align.RIGHT
        canvas.drawText(qibla, rightX.toFloat(), 1.3f * textH, textPaint!!)
        canvas.drawText(north, rightX.toFloat(), (py * 2) - 0.7f * textH, textPaint!!)
        textPaint!!.textAlign = Paint.Align.LEFT
        canvas.drawText(qibla, leftX.toFloat(), 1.3f * textH, textPaint!!)
        canvas.drawText(direction, leftX.toFloat(), (py * 2) - 0.7f * textH, textPaint!!)
        textPaint!!.textAlign = Paint.Align.CENTER
        textPaint!!.typeface = compassTypeface
        // Each number is centred half the width of "WrppW" inward from its label's edge, so it
        // sits under the label text.
        canvas.drawText(
            "$qiblaString°",
            rightX - textPaint!!.measureText("WrppW") / 2, 2.5f * textH, textPaint!!
        )
        canvas.drawText(
            "$northString°",
            rightX - textPaint!!.measureText("WrppW") / 2,
            ((py * 2).toFloat()) - 1.9f * textH,
            textPaint!!
        )
        canvas.drawText(
            "$offsetQibla°",
            leftX + textPaint!!.measureText("WrppW") / 2,
            2.5f * textH,
            textPaint!!
        )
        canvas.drawText(
            getDirectionName(normalizeAngle(compassRotation)),
            leftX + textPaint!!.measureText("WrppW") / 2,
            ((py * 2).toFloat()) - 1.9f * textH,
            textPaint!!
        )
    }

    /* === DRAW: Qibla needle with the Kaaba bitmap === */
    private fun drawQiblaNeedle(canvas: Canvas) {
        // Inside the dial frame, so the needle ends up at the Qibla bearing relative to the
        // heading. As with the bodies, declination is subtracted only on a magnetic dial.
        val gc = MainActivity.STATE
        val qibla: Float
        if (gc.isLocationEnabled) qibla = normalizeAngle(qiblaAngle) else
            qibla = normalizeAngle(qiblaAngle - gc.declination)
        canvas.rotate(qibla, 0f, 0f)
        // The gap between heading and Qibla decides the colour and the buzz. For example, a gap of
        // 0.8 turns both paints green and buzzes if armed; a gap of 5 restores the normal colours
        // but does not re-arm.
        val difference = abs(wrapAngle(compassRotation - qibla))
        if (difference > 10) vibrateNeeded = true
        if (difference < 1.5) {
            qiblaLinePaint!!.color = Color.GREEN
            qiblaPaint!!.color = Color.GREEN
            if (vibrateNeeded) vibrate()
        } else {
            qiblaLinePaint!!.color = ContextCompat.getColor(context, R.color.qiblalaLineColor)
            qiblaPaint!!.color = ContextCompat.getColor(context, R.color.qiblaColor1)
        }
        canvas.drawLine(0f, -radius, 0f, radius, qiblaLinePaint!!)

        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.kaba)
        // The Kaaba icon is 20% of radius square and rotated by compassRotation - qibla, the
        // negative of the canvas's net turn at this point.
        val bmpNorth = rotateBitmap(
            bitmap,
            (radius * 0.2f).toInt(),
            (radius * 0.2f).toInt(),
            compassRotation - qibla
        )
        // The bitmap's top edge sits just beyond the rim. The circle behind it is centred on the
        // bitmap and is 1.2 times its width across.
        val headerBaseY = -radius - bmpNorth.height.toFloat() / 1.5f
        val centerY = headerBaseY + (bmpNorth.height.toFloat() / 2f)
        val circleRadius = bmpNorth.width.toFloat() * 0.6f
        canvas.drawCircle(0f, centerY, circleRadius, qiblaPaint!!)
        canvas.drawBitmap(
            bmpNorth,
            0 - bmpNorth.width / 2f, 0 - radius - bmpNorth.height.toFloat() / 1.5f, qiblaBitmapPaint
        )
        // Same gap-based rh as the north needle. The triangle base is placed needleLen past the
        // far side of the circle.
        val rh = ((min(px, py) - radius) * 0.8f)
        val needleLen = rh * 1.5f
        val triTop = centerY + circleRadius + needleLen
        canvas.translate(0f, triTop)

        val triHalf = rh * 0.4f
        val pointer = Path()
        pointer.reset()
        pointer.moveTo(-triHalf, 0f)
        pointer.lineTo(rh * 0.4f, 0f)
        // The apex points back toward the Kaaba circle, 1.5 rh above the base.
        pointer.lineTo(0f, -rh * 1.5f)
        pointer.close()
        canvas.drawPath(pointer, qiblaLinePaint!!)
        // Pops the save pushed by onDraw; this also undoes the rotate and translate above.
        canvas.restore()
    }

    @Suppress("DEPRECATION")
    private fun vibrate() {
        // Clearing the flag first means further draws within the 1.5° band do not buzz again.
        vibrateNeeded = false
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Timings in ms: wait 55, vibrate 300, pause 100. An index of -1 means the pattern plays
        // once.
        val pattern = longArrayOf(55L, 300L, 100L)
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1))
        } else {
            vibrator.vibrate(pattern, -1)
        }
    }

    private fun drawMoon(canvas: Canvas) {
        val gc = MainActivity.STATE
        val angle: Float
        angle = if (gc.isLocationEnabled) moonPosition!!.longitude.toFloat() - 360 else
            normalizeAngle(
                moonPosition!!.longitude.toFloat() - 360 - gc.declination
            )
        // The needle is skipped when the moon is more than 5° below the horizon; restore is then
        // skipped too.
        if (moonPosition!!.latitude > -5.0) {
            val diff = abs(wrapAngle(compassRotation - angle))
            if (diff < 1.5) {
                moonLinePaint!!.strokeWidth = 5f
                moonLinePaint!!.color = Color.WHITE
            } else {
                moonLinePaint!!.strokeWidth = strokeWidthPx.toFloat()
                moonLinePaint!!.color = ContextCompat.getColor(context, R.color.moonColorD1)
            }
            canvas.rotate(angle)
            canvas.drawLine(0f, 0f - radius, 0f, 0f + radius, moonLinePaint!!)
            val mx = 0
            // The disc centre ends at radius*(latitude/90 - 1), the same spot that drawSunBody
            // gives: 90° at the centre, 0° on the rim.
            val my = (moonPosition!!.latitude / 90.0 * radius).toInt() + 0
            val rDisc = radius / 12
            val moon = RectF(
                mx - rDisc,
                my - radius - rDisc,
                mx + rDisc,
                my - radius + rDisc
            )
            moonPaint.color = Color.WHITE
            // The left half of the disc is drawn with moonPaint in white and the right half with
            // moonPaintB.
            canvas.drawArc(moon, 90f, 180f, false, moonPaint)
            canvas.drawArc(moon, 270f, 180f, false, moonPaintB)
            // An ellipse of width |fill| is laid over the halves to draw the phase. For example,
            // an illumination of 0.5 gives width 0; 1.0 gives 2 rDisc, a full white disc; 0.0
            // gives a full-width black ellipse.
            val fill = ((moonPhase - 0.5) * (4 * rDisc)).toInt()
            moonPaint.color = if (fill < 0) Color.BLACK else Color.WHITE
            val ell = RectF(
                (mx - abs(fill) / 2).toFloat(),
                my - radius - rDisc,
                (abs(fill) / 2 + mx).toFloat(),
                my - radius + rDisc
            )
            canvas.drawArc(ell, 0f, 360f, false, moonPaint)
            // An outline with moonPaintD is drawn over the phase shapes.
            canvas.drawArc(moon, 0f, 360f, false, moonPaintD)

            canvas.restore()
        }
    }

    /* === DRAW: all sun-related (sun body, rays, animated rays) === */
    private fun drawSunBody(canvas: Canvas) {
        val gc = MainActivity.STATE
        val angle: Float
        angle = if (gc.isLocationEnabled) sunPosition!!.longitude.toFloat() - 360 else
            normalizeAngle(
                sunPosition!!.longitude.toFloat() - 360 - gc.declination
            )

        // The needle is drawn only when the sun is higher than -10°, while restore below runs in
        // every case.
        if (sunPosition!!.latitude > -10.0) {
            val diff = abs(wrapAngle(compassRotation - angle))
            // When heading and sun bearing agree within 1.5°, the sun needle is widened to 7 px.
            if (diff < 1.5) sunLinePaint!!.strokeWidth = 7f else
                sunLinePaint!!.strokeWidth = strokeWidthPx.toFloat()
            canvas.rotate(angle)
            val yOffset = ((90.0 - sunPosition!!.latitude) / 90.0 * radius).toInt()
            val sx = 0
            val sy = 0 - yOffset
            canvas.drawLine(0f, -radius, 0f, radius, sunLinePaint!!)
            canvas.drawCircle(sx.toFloat(), sy.toFloat(), radius / 13.toFloat(), sunPaint!!)
            // Screens above 120 dpi get the animated dashed rays; lower densities get a static
            // star.
            if (metrics.densityDpi > 120) {
                drawSunRays(canvas, yOffset)
            } else {
                drawSun(canvas, yOffset)
            }
        }
        // Pops the save pushed by onDraw before this call, undoing the rotate above.
        canvas.restore()
    }

    // static sun rays for low-density screens
    private fun drawSun(canvas: Canvas, sy: Int) {
        val shape = myShape.createStar(
            0f, (-sy).toFloat(),
            radius * (0.15f), radius * (0f), 13
        )
        canvas.drawPath(shape, sunRayPaint!!)
    }

    /* === animated sun rays === */
    private fun drawSunRays(canvas: Canvas, sy: Int) {
        // MORPH bends dashPath along the star outline, stamping it every dashAdvance (60) px and
        // starting at dashPhase.
        val pe = PathDashPathEffect(dashPath, dashAdvance, dashPhase, PathDashPathEffect.Style.MORPH)
        val cx = 0f
        val cy = (-sy).toFloat()

        // The rays advance on each call and are redrawn only when something calls invalidate, as
        // onDraw does while isText() holds.
        dashRotation += 1f
        canvas.rotate(dashRotation, cx, cy)
        dashPhase += 2f
        sunRayPaint!!.pathEffect = pe
        val rays = myShape.createStar(
            0f, (-sy).toFloat(),
            radius * (0.16f), radius * (0.05f), 13
        )
        canvas.drawPath(rays, sunRayPaint!!)
    }

    /* === SATELLITE drawing: dot or polygon plus the id, coloured by signal strength when used === */
    private fun drawSatellite(
        canvas: Canvas,
        id: Int,
        azimuth: Float,
        elevation: Float,
        snr: Float,
        used: Boolean
    ) {
        // Elevation maps to distance from the centre: 90° lands at the centre and 0° at radius.
        // For example, 45° gives radius/2; azimuth 90 then gives x = radius/2, y = 0.
        val alt = ((90 - elevation) * radius * 2f / 180).toDouble()
        canvas.translate(
            (alt * sin(azimuth * PI / 180.toDouble())).toFloat(), (-alt * cos(
                azimuth * PI / 180.toDouble()
            )).toFloat()
        )
        // Cancels the dial's -compassRotation, so the id text and the shape stay upright on
        // screen.
        canvas.rotate(compassRotation)
        activeTextSatPaint.textSize = (radius / 9.toFloat())
        // Satellites used in the fix get text and shape coloured by colorForValue(snr); the others
        // use the inactive paint.
        activeTextSatPaint.color = colorForValue(snr)
        inactiveTextSatPaint.textSize = (radius / 9.toFloat())
        canvas.drawText(
            "" + id,
            0f, radius / 6,
            if (used) activeTextSatPaint else inactiveTextSatPaint
        )

        // Ids below 33 are drawn as circles; higher ids get polygons whose side count comes from
        // getSatelliteShape.
        if (id < 33) canvas.drawCircle(0f, 0f, radius / 14.toFloat(), if (used) activeTextSatPaint else inactiveTextSatPaint) else {

            // A square is turned 45°. Other shapes are turned by 90/sides in integer degrees, for
            // example 6 sides gives 15 and 7 gives 12.
            canvas.rotate(if (getSatelliteShape(id) == 4) 45f else (90 / getSatelliteShape(id)).toFloat())

            val s = myShape.createPolygon(0f, 0f, radius / 13.toFloat(), getSatelliteShape(id))
            canvas.drawPath(s, if (used) activeTextSatPaint else inactiveTextSatPaint)
        }

        canvas.restore()
    }

    /**
     * After each satellite a new save is pushed, because drawSatellite pops one.
     */
    private fun drawSatellites(canvas: Canvas){
        for (info in MainActivity.STATE.satellites) {
            drawSatellite(
                canvas,
                info.svid,
                info.azimuth,
                info.elevation,
                info.cn0,
                info.isUsedInFix
            )
            canvas.save()
        }
    }

    /* === HELPERS === */
    // number of polygon sides for a satellite id; 0 draws a circle
    private fun getSatelliteShape(id: Int): Int {
        // Id bands: below 33 gives 0, 33–54 gives 6, 55–64 gives 7, 65–96 gives 3, 97–192 gives 7,
        // 193–200 gives 5, 201–235 gives 4. Ids of 236 and above keep -1.
        var shape = -1
        if (id < 33) {
            shape = 0
        } else if (id < 55) {
            shape = 6
        } else if (id < 65) {
            shape = 7
        } else if (id < 97) {
            shape = 3
        } else if (id < 193) {
            shape = 7
        } else if (id < 201) {
            shape = 5
        } else if (id < 236) {
            shape = 4
        }
        return shape
    }

    private fun getDirectionName(degree: Float): String {
        // Sixteen 22.5° sectors, each centred on its point. For example, 40 falls under 56.25 and
        // gives "NE". Values of 348.75 and above match no branch and keep the default "N".
        var direction = "N"
        if (degree < 11.25) direction = "N"
        else if (degree < 33.75) direction = "NNE"
        else if (degree < 56.25) direction = "NE"
        else if (degree < 78.75) direction = "ENE"
        else if (degree < 101.25) direction = "E"
        else if (degree < 123.75) direction = "ESE"
        else if (degree < 146.25) direction = "SE"
        else if (degree < 168.75) direction = "SSE"
        else if (degree < 191.25) direction = "S"
        else if (degree < 213.75) direction = "SSW"
        else if (degree < 236.25) direction = "SW"
        else if (degree < 258.75) direction = "WSW"
        else if (degree < 281.25) direction = "W"
        else if (degree < 303.75) direction = "WNW"
        else if (degree < 326.25) direction = "NW"
        else if (degree < 348.75) direction = "NNW"
        return direction
    }

    /**
     * Gives access to the Kaaba bitmap decoded when the view is created, the same one used in
     * fallback mode.
     */
    fun getBmp(): Bitmap {
        return kaabaBitmap
    }

    private fun initPaints2() {
        arabTypeface = Typeface.createFromAsset(context.assets, "fonts/arab.ttf")
        compassTypeface = Typeface.createFromAsset(context.assets, "fonts/compass.ttf")

        outerRingPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        outerRingPaint!!.color = ContextCompat.getColor(context, R.color.compassColor1)
        outerRingPaint!!.style = Paint.Style.STROKE
        // The outer ring strokes are 1.5 times the base stroke width; the rest use strokeWidthPx.
        outerRingPaint!!.strokeWidth = strokeWidthPx * 1.5f
        tickPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        tickPaint!!.color = ContextCompat.getColor(context, R.color.compassColor2)
        tickPaint!!.style = Paint.Style.STROKE
        tickPaint!!.strokeWidth = strokeWidthPx.toFloat()
        ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        ringPaint!!.color = ContextCompat.getColor(context, R.color.compassColor3)
        ringPaint!!.style = Paint.Style.STROKE
        ringPaint!!.strokeWidth = strokeWidthPx.toFloat()
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint!!.color = Color.WHITE
        textPaint!!.style = Paint.Style.FILL
        textPaint!!.textAlign = Paint.Align.CENTER
        northPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        northPaint!!.color = ContextCompat.getColor(context, R.color.northColor)
        northPaint!!.style = Paint.Style.FILL
        northPaint!!.strokeWidth = strokeWidthPx.toFloat()
        southPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        southPaint!!.color = ContextCompat.getColor(context, R.color.southColor)
        southPaint!!.style = Paint.Style.FILL
        degreePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        degreePaint!!.color = ContextCompat.getColor(context, R.color.degreeColor)
        degreePaint!!.style = Paint.Style.STROKE
        degreePaint!!.strokeWidth = strokeWidthPx.toFloat()
        degreeTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        degreeTextPaint!!.color = ContextCompat.getColor(context, R.color.degreeTextColor)
        degreeTextPaint!!.style = Paint.Style.FILL
        directionPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        directionPaint!!.color = ContextCompat.getColor(context, R.color.directioneColor)
        directionPaint!!.style = Paint.Style.FILL
        directionPaint!!.textAlign = Paint.Align.CENTER
        degreeTextPaint!!.typeface = compassTypeface
    }

    private fun init() {
        DecimalFormat("#0°")
        // Puts the view on a hardware layer; its layer paint is null, so no extra paint is
        // applied.
        this.setLayerType(LAYER_TYPE_HARDWARE, null)
        this.isFocusable = true

        // Stroke widths scale with screen density and are at least 1 px, so low-density screens
        // still show lines.
        density2 = context!!.resources.displayMetrics.density
        strokeWidthPx = max(1, density2.toInt())
        // Paints must exist before loadPositions and any draw; onSizeChanged repeats all of this,
        // so positions are recomputed at the current time.
        initPaints2()
        initMoonPaint()
        initQiblaPaints()
        initSunPaints()
        initTextSatPaints()
        // 401 marks a location that is not known yet
        if (MainActivity.STATE.latitude != 401.0) {
            // Body positions stay unset until STATE holds a location, and positionsLoaded keeps
            // onDraw from touching them.
            loadPositions()
        }
        invalidate()
    }

    private fun initMoonPaint() {
        moonLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        moonLinePaint!!.color = ContextCompat.getColor(context, R.color.moonColorD1)
        moonLinePaint!!.style = Paint.Style.STROKE
        moonLinePaint!!.strokeWidth = strokeWidthPx.toFloat()
    }

    private fun initQiblaPaints() {
        qiblaBitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        qiblaBitmapPaint!!.color = ContextCompat.getColor(context, R.color.qiblaColor)
        qiblaBitmapPaint!!.style = Paint.Style.FILL_AND_STROKE
        qiblaBitmapPaint!!.isFilterBitmap = true

        qiblaPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        qiblaPaint!!.color = ContextCompat.getColor(context, R.color.qiblaColor1)
        qiblaPaint!!.style = Paint.Style.FILL_AND_STROKE
        qiblaPaint!!.isFilterBitmap = true
        qiblaLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        qiblaLinePaint!!.color = ContextCompat.getColor(context, R.color.qiblalaLineColor)
        qiblaLinePaint!!.style = Paint.Style.FILL_AND_STROKE
        qiblaLinePaint!!.strokeWidth = strokeWidthPx.toFloat()
    }

    private fun initSunPaints() {
        sunPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        sunPaint!!.color = ContextCompat.getColor(context, R.color.sunColor)
        sunPaint!!.style = Paint.Style.FILL_AND_STROKE
        sunLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        sunLinePaint!!.color = ContextCompat.getColor(context, R.color.sunLineColor)
        sunLinePaint!!.style = Paint.Style.FILL_AND_STROKE
        sunLinePaint!!.strokeWidth = strokeWidthPx.toFloat()
        sunRayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        sunRayPaint!!.color = ContextCompat.getColor(context, R.color.sunColor1)
        sunRayPaint!!.style = Paint.Style.STROKE
        sunRayPaint!!.strokeWidth = strokeWidthPx.toFloat()
        sunRingPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        sunRingPaint!!.color = ContextCompat.getColor(context, R.color.sunColor1)
        sunRingPaint!!.style = Paint.Style.STROKE
        sunRingPaint!!.strokeWidth = strokeWidthPx.toFloat()
        myShape = ShapeFactory()

        // dash path for animated sun rays
        dashPath = Path()
        dashPath.moveTo(3f, -1f)
        dashPath.lineTo(23f, -1f)
        dashPath.lineTo(20f, 0f)
        dashPath.lineTo(23f, +1f)
        dashPath.lineTo(3f, +1f)
        dashPath.lineTo(0f, 0f)
        dashPath.close()
        dashPhase = 0f
        dashAdvance = 60f
    }

    private fun initTextSatPaints() {
        inactiveTextSatPaint.textAlign = Paint.Align.CENTER
        activeTextSatPaint.textAlign = Paint.Align.CENTER
    }

    private fun loadPositions() {
        moonPoints = ArrayList()
        sunPoints = ArrayList()
        // Fills the two lists with hourly sun and moon points for the current location; these
        // become the dots in drawBodyDots.
        val eph = HourlyEphemeris()
        val gc = MainActivity.STATE
        eph.collectHourly(
            sunPoints, moonPoints,
            gc.latitude, gc.longitude, gc.altitude
        )

        // current sun and moon positions, moon phase and Qibla bearing
        val julianDay = AstroUtils.calendarToJulianDay(GregorianCalendar())
        val dtSec = AstroUtils.estimateDeltaT(julianDay)
        val info = SunMoonInfo(
            julianDay, gc.latitude, gc.longitude, gc.altitude, dtSec
        )
        sunPosition = info.sunPosition
        moonPosition = info.moonPosition
        moonPhase = info.illumination
        qiblaInfo = info.qibla
        // Qibla bearing minus 360. For example, a bearing of 119 becomes -241, which points the
        // same way after canvas.rotate.
        qiblaAngle = qiblaInfo!!.bearing.toFloat() - 360
        positionsLoaded = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val gc = MainActivity.STATE
        // Adding declination converts the heading to true north. Without location the heading is
        // used as it is, and the needles subtract declination instead.
        compassRotation = if (gc.isLocationEnabled) normalizeAngle(
            heading + gc.declination
        ) else normalizeAngle(heading)

        /* -------------------- FALLBACK MODE -------------------- */
        if (!isText() && metrics.densityDpi <= 120) {
            // Reached only on screens of 120 dpi or less with no text mode. The whole view then
            // becomes the Kaaba bitmap at 85% of the smaller side, centred, with no rotation.
            val bitmap = kaabaBitmap
            // main bitmap

            val displaySize = min(mWidth, mHeight)
            val bmpNorth =
                rotateBitmap(bitmap, (displaySize * 0.85f).toInt(), (displaySize * 0.85f).toInt(), 0f)

            val cx = px - bmpNorth.width / 2f
            val cy = py - bmpNorth.height / 2f
            canvas.drawBitmap(bmpNorth, cx, cy, gridPaint)
            return
        }

        /* -------------------- NORMAL MODE -------------------- */

        // header texts
        if (isText() && positionsLoaded) {
            // Drawn in screen space, before any translate or rotate, so the readouts stay fixed at
            // the view's corners.
            drawHeaderText(canvas)
        }

        // draw my north needle
        canvas.save()
        // drawNorthNeedle pops the save just pushed, returning to the unrotated screen frame.
        drawNorthNeedle(canvas)

        canvas.save()
        // rotate entire composite so that numbers rotate with compass
        canvas.translate(px.toFloat(), py.toFloat())
        // Moves the origin to the view centre and turns the dial against the heading, so what
        // points ahead on the ground points up on screen.
        canvas.rotate(-compassRotation)
        canvas.save()

        // draw dial/ticks/numbers
        drawDial(canvas)
        // Every layer below starts from this centred, rotated frame: each helper restores to it,
        // and a new save is pushed afterwards.
        canvas.save()

        // draw body dots, satellites and sun / moon / qibla needles if positions are loaded
        if (positionsLoaded) {
            if (this.moonVisible || this.sunVisible) {
                drawBodyDots(canvas)
                canvas.save()
            }

            if (this.satellitesVisible) {
                drawSatellites(canvas)
                canvas.save()
            }

            if (this.sunVisible) {
                drawSunBody(canvas)

                canvas.save()
            }
            if (this.moonVisible) {
                drawMoon(canvas)

                canvas.save()
            }
            if (this.qiblaVisible) {
                drawQiblaNeedle(canvas)
                canvas.save()
            }
        }
        // keep redrawing while the texts are shown
        if ((isText())) invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilds paints and sizes for the new dimensions. Because init runs again, the body
        // positions are recomputed too.
        init()
    }

    /**
     * Stores the new heading and requests a redraw; onDraw then works out the dial rotation.
     */
    fun setHed(f: Float) {
        this.heading = f
        invalidate()
    }

    /**
     * Lets callers re-arm or suppress the next alignment buzz.
     */
    fun setVibrator(vibrateNeeded: Boolean) {
        this.vibrateNeeded = vibrateNeeded
    }

    fun toggleMoon() {
        moonVisible = !moonVisible
    }

    fun toggleQibla() {
        qiblaVisible = !qiblaVisible
    }

    fun toggleSatellites() {
        satellitesVisible = !satellitesVisible
    }

    fun toggleSun() {
        sunVisible = !sunVisible
    }

    /**
     * The blink task reposts itself while the field error lasts, so it is removed with the view;
     * run is cleared so that a later draw with the error starts it again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacksAndMessages(null)
        run = false
    }

    companion object {
        /**
         * These give code outside the class the private text and Qibla paints and the handler, for
         * example whatever blinks the header.
         */
        @JvmStatic fun getTextPaint(compass: Compass): Paint = compass.textPaint!!
        @JvmStatic fun getQiblaPaint(compass: Compass): Paint = compass.qiblaPaint!!
        @JvmStatic fun getHandler(compass: Compass): Handler = compass.handler
    }

}
