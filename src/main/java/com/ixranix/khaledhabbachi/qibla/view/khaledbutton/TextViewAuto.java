/*
 * Draws a green text marquee that moves one pixel per frame: rightward with right alignment under
 * a Farsi locale, leftward with left alignment otherwise. The message comes from a string resource
 * and is replaced by a fixed Arabic greeting when the device language starts with "fa" or the
 * saved city's country code appears within "IR IQ" (no saved city counts as "SA"). The scroll
 * position is a static field, shared by all instances and settable through the Companion, and
 * onDraw invalidates itself every frame to keep the animation going.
 */
package com.ixranix.khaledhabbachi.qibla.view.khaledbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.R;
import com.ixranix.khaledhabbachi.qibla.view.MyView;

import alarm.data.City;
import alarm.data.PrayerDatabase;

import java.util.Locale;

public final class TextViewAuto extends MyView {

    private Paint compassTextPaint;

    /**
     * Static, so each new instance overwrites the message shown by every other instance.
     */
    private static String msg;

    /**
     * X anchor of the text; under Farsi it is the right edge of the text, otherwise the left edge.
     */
    private static int ofs = 0;

    public static int animationDuration = 500;

    private static final String greet = "السلام عليكم ورحمة الله وبركاته                               " +
            "تقبل الله منا ومنك";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {

        }

        public void setScrollOffset(int value) {
            TextViewAuto.setScrollOffset(value);
        }
    }

    public TextViewAuto(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupText();
    }

    // Sets the scroll offset from outside
    public static void setScrollOffset(int value) {
        ofs = value;
    }

    private void setupText() {
        msg = getContext().getString(R.string.textAuto);
        // For left-scrolling text, zero is taken as "not yet placed", and the text starts at the
        // right edge so it enters from the right.
        if (ofs == 0 && !MainActivity.STATE.isFarsiLocale()) {
            ofs = getMWidth();
        }
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/arab.ttf");
        compassTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        compassTextPaint.setColor(Color.GREEN);
        compassTextPaint.setStyle(Paint.Style.FILL);
        compassTextPaint.setTextAlign(Paint.Align.CENTER);
        compassTextPaint.setTypeface(typeface);
        PrayerDatabase db = new PrayerDatabase(getContext());
        MainActivity.Companion state = MainActivity.STATE;
        // -1 means no saved city.
        City city = state.getCityId() != -1L ? db.getCityById(state.getCityId()) : null;
        String country = city != null ? city.getCountryCode() : "SA";
        String lang = Locale.getDefault().getLanguage() + "";
        if (lang.startsWith("fa") ||
                "IR IQ".contains(country)) {
            msg = greet;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (MainActivity.STATE.isFarsiLocale()) {
            compassTextPaint.setTextAlign(Paint.Align.RIGHT);
            // With right alignment the text is fully off the right side once its right edge passes
            // width plus text width, e.g. width 400 and text 300 resets after 700.
            if (ofs > getMWidth() + compassTextPaint.measureText(msg)) {
                ofs = 0;
            }
            // The baseline sits half a "Y" width below the centre, as a rough way to centre the
            // text vertically.
            canvas.drawText(msg, ofs, getPY() + compassTextPaint.measureText("Y") / 2, compassTextPaint);
            ofs++;
        } else {
            compassTextPaint.setTextAlign(Paint.Align.LEFT);
            // With left alignment the text is gone past the left edge once ofs plus its width
            // drops below zero, and it then restarts at the right edge.
            if (ofs + compassTextPaint.measureText(msg) < 0) {
                ofs = getMWidth();
            }
            canvas.drawText(msg, ofs, getPY() + compassTextPaint.measureText("Y") / 2, compassTextPaint);
            ofs--;
        }
        // Requests the next frame at once, which drives the scrolling.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ofs == 0) {
            // Places an unset offset again once the real width is known.
            ofs = MainActivity.STATE.isFarsiLocale() ? 0 : getMWidth();
        }
        // Text size is 5% of the larger side, e.g. 1080 by 1920 gives 96.
        compassTextPaint.setTextSize(Math.max(getMWidth(), getMHeight()) * 0.05f);
    }
}
