/*
 * Draws one comma-separated segment of a text line per onDraw call, cycling through the segments,
 * with a smaller footer below. The text is MainActivity.STATE.locationName, or, when isText() is
 * true, a summary of the calculation method and time zone from the app preferences. When the view
 * is taller than wide, the canvas is turned a quarter turn about (getPX(), getPY()). The
 * constructor posts delayedTask on handler, which getHandler exposes.
 */
package com.ixranix.khaledhabbachi.qibla.view.khaledbutton

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.util.AttributeSet

import com.ixranix.khaledhabbachi.qibla.MainActivity
import com.ixranix.khaledhabbachi.qibla.R
import com.ixranix.khaledhabbachi.qibla.view.MyView

import androidx.core.content.ContextCompat

class ViewLocality : MyView {

    private lateinit var paint: Paint
    private val handler: Handler = Handler()
    /**
     * Built with a reference to this view and posted once from the constructor.
     */
    private var delayedTask: Runnable = LocalityBlinkTask(this)
    var stat: Boolean = false
    /**
     * Index of the segment the next onDraw shows; it grows by one per draw and wraps to 0.
     */
    private var lineIndex = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The post comes before initPaints, but the task runs only 3000 ms later on the looper of
        // the thread that built the view.
        handler.postDelayed(delayedTask, 3000)
        initPaints()
    }

    private fun initPaints() {
        val typeface = Typeface.createFromAsset(context.assets, "fonts/arab.ttf")
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            color = Color.GREEN
            this.typeface = typeface
        }
    }

    // Maps a UTC offset in hours to its index in R.array.time_zone_titles
    private fun timeZoneIndex(zone: Float): Byte {
        // Matching is exact on Float: 5.5f gives 20, while an offset with no case, such as 3.5f,
        // falls back to 13, the same index as 0f.
        return when (zone) {
            -11f -> 0
            -10f -> 1
            -9f -> 2
            -8f -> 3
            -7f -> 4
            -6f -> 5
            -5f -> 6
            -4.5f -> 7
            -4f -> 8
            -3f -> 9
            -2.5f -> 10
            -2f -> 11
            -1f -> 12
            0f -> 13
            1f -> 14
            2f -> 15
            3f -> 16
            4f -> 17
            4.5f -> 18
            5f -> 19
            5.5f -> 20
            5.75f -> 21
            6f -> 22
            6.5f -> 23
            7f -> 24
            8f -> 25
            9f -> 26
            9.5f -> 27
            10f -> 28
            11f -> 29
            12f -> 30
            13f -> 31
            else -> 13
        }
    }

    override fun onDraw(canvas: Canvas) {
        var availableHeight = mHeight
        var textString: String
        if (mWidth >= mHeight) {
            // Turns an Arabic comma and space into ", " so the split below breaks on both forms.
            textString = MainActivity.STATE.locationName.replace("\u060C ", ", ")
            if (isText()) {
                val appPreferences: SharedPreferences = MainActivity.STATE.appPreferences!!
                // The method is stored as a string, default "21", and used directly as an index
                // into prayer_calculation_method_titles.
                val method: Int = appPreferences.getString("prayer_calculation_method", "21").toString().toInt()
                // Joined with ", " so the split yields the method label, the method title, the
                // zone label with its title, then the change-settings text.
                textString = (context.getString(R.string.method_calculating) + ", " + context.resources.getStringArray(R.array.prayer_calculation_method_titles)[method]) + ", " + if (MainActivity.STATE.appPreferences!!.getBoolean("auto_time_zone", true)) {
                    context.getString(R.string.aut_time_zone)
                } else {
                    context.getString(R.string.time_zone)
                } + " " + context.resources.getStringArray(R.array.time_zone_titles)[timeZoneIndex(MainActivity.STATE.appPreferences!!.getString("time_zone", "0").toString().toFloat()).toInt()] + ", " + context.getString(R.string.change_settings)
            }
        } else {
            // A Farsi locale on API 17 or later turns clockwise; every other case turns
            // counter-clockwise.
            val rotateClockwise: Boolean = MainActivity.STATE.isFarsiLocale && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
            val deg = if (rotateClockwise) {
                90
            } else {
                -90
            }
            canvas.rotate(deg.toFloat(), getPX().toFloat(), getPY().toFloat())
            availableHeight = mWidth
            textString = MainActivity.STATE.locationName.replace("\u060C ", ", ")
            if (isText()) {
                val appPreferences: SharedPreferences = MainActivity.STATE.appPreferences!!
                val method: Int = appPreferences.getString("prayer_calculation_method", "21").toString().toInt()
                textString = (context.getString(R.string.method_calculating) + ", " + context.resources.getStringArray(R.array.prayer_calculation_method_titles)[method]) + ", " + if (MainActivity.STATE.appPreferences!!.getBoolean("auto_time_zone", true)) {
                    context.getString(R.string.aut_time_zone)
                } else {
                    context.getString(R.string.time_zone)
                } + " " + context.resources.getStringArray(R.array.time_zone_titles)[timeZoneIndex(MainActivity.STATE.appPreferences!!.getString("time_zone", "0").toString().toFloat()).toInt()] + ", " + context.getString(R.string.change_settings)
            }
        }
        // For example, an availableHeight of 100 gives a main text size of 40 and a footer size of
        // 20.
        val footerSize: Float = availableHeight / 5.0f
        paint.textSize = availableHeight / 2.5f
        // Sets both baselines: the main line sits verticalUnit / 2 below getPY() and the footer 4
        // units below. A "W" 37 wide gives 9, so the offsets are 4 and 36.
        val verticalUnit: Int = (paint.measureText("W").toInt()) / 4
        val textLines: List<String> = Regex(", ").split(textString, 0)
        // Trailing empty pieces, as from text ending in ", ", are dropped.
        val segments = textLines.dropLastWhile { it.isEmpty() }.toTypedArray()

        if (segments.isNotEmpty()) {
            // Resets when the segment count shrank between draws, such as when isText() changes,
            // so the index stays in range.
            if (lineIndex >= segments.size) {
                lineIndex = 0
            }
            val textLine: String = segments[lineIndex]
            canvas.drawText(
                textLine, getPX().toFloat(), getPY().toFloat() + verticalUnit / 2, paint
            )
            lineIndex++
        }

        paint.textSize = footerSize;
        val state = MainActivity.STATE;
        var dateString = "";
        // Draws the last-update text when a city is set, the change-settings hint in text mode,
        // and no footer otherwise.
        if (state.cityId > 0 && !isText()) {
            paint.color = ContextCompat.getColor(context, R.color.textColor);
            dateString = context.getString(R.string.Last_updated)
                .toString() + " " + java.lang.String.format(
                context.getString(R.string.pref_lastUpdate_summary).toString(),
                state.cityId
            );
        } else if (isText()) {
            paint.color = ContextCompat.getColor(context, R.color.textColor);
            dateString = context.getString(R.string.change_settings).toString();
        } else {
            // Paint is shared across draws, so its colour is set back to green before each exit.
            paint.color = Color.GREEN;
            return;
        }
        canvas.drawText(
            dateString, getPX().toFloat(), getPY().toFloat() + (verticalUnit * 4),
            paint
        );
        paint.color = Color.GREEN;

    }


    companion object {
        /**
         * Exposes the private handler so code holding only the view can post to it or clear it.
         */
        @JvmStatic fun getHandler(locality: ViewLocality): Handler = locality.handler
    }
}
