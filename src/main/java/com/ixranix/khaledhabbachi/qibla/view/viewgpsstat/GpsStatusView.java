/*
 * Draws a satellite signal chart along the bottom of the view from the satellite list in
 * MainActivity.STATE. Each satellite with a positive Cn0 gets a rounded bar whose height grows
 * with its Cn0, labelled with its svid below and its Cn0 above, using the active paint if it was
 * used in the fix and the inactive paint if not. When isText() is false, a satellite bitmap is
 * scaled and drawn centred behind the chart. When it is true, a horizontal baseline is drawn and
 * the view invalidates itself every frame.
 */
package com.ixranix.khaledhabbachi.qibla.view.viewgpsstat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.R;
import com.ixranix.khaledhabbachi.qibla.view.MyView;
import com.ixranix.khaledhabbachi.qibla.view.MoonParams;


public final class GpsStatusView extends MyView {
    private final Bitmap bmp;
    private Paint backgroundPaint;
    private Paint compassTextPaint;
    private Paint strokePaint;
    private int densityInt;
    private float density;
    /**
     * Horizontal inset of the chart on each side, recomputed when the size changes.
     */
    private float barOffset;

    public GpsStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        compassTextPaint = new Paint();
        getMWidth();
        this.bmp = BitmapFactory.decodeResource(getResources(), R.drawable.satellite_y);
        initPaints(context);
    }

    private void initPaints(Context context) {
        barOffset = (getMWidth() / 40 + getMarg()) + getPaintWidthRp();
        density = context.getResources().getDisplayMetrics().density;
        // Floors the density at 1, so the 6-unit stroke stays at least 6 pixels wide, e.g. density
        // 0.75 still gives a stroke width of 6.
        densityInt = Math.max(1, (int) density);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorBackground));
        backgroundPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.parseColor("#FFFF9800"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth((densityInt * 6));
        compassTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        compassTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.textColor1));
        compassTextPaint.setStyle(Paint.Style.FILL);
        compassTextPaint.setTextSize((getMWidth() * 0.03f));
        compassTextPaint.setTextAlign(Paint.Align.CENTER);
        // This later alignment call is the one in effect.
        compassTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawSatellites(Canvas canvas) {
        // Moves the origin to the chart baseline, five text heights above the bottom, so bars are
        // drawn upward with negative y.
        canvas.translate((getMarg() * 3), (getMHeight() - (getActiveTextSatPaint().measureText("Y") * 5.0f)));
        // Count visible satellites
        int count = 0;
        for (MoonParams sat : MainActivity.STATE.getSatellites()) {
            if (sat.getCn0() > 0) {
                ++count;
            }
        }
        // At least 11 slots are used so that a few satellites do not get very wide bars, and
        // screens at 120 dpi or less always use 11. For example, 6 visible satellites fill the
        // first 6 of 11 slots, while 15 on a low-density screen draw only the first 11.
        if (count < 11 || getMetrics().densityDpi <= 120) {
            count = 11;
        }
        int index = 0;
        for (MoonParams sat : MainActivity.STATE.getSatellites()) {
            if (!(sat.getCn0() > 0) || index >= count) {
                continue;
            }
            // Width per slot, e.g. width 1000, inset 50 and 11 slots give about 81.8, of which 85%
            // (about 69.5) is bar and the rest is gap.
            float space = (getMWidth() - (barOffset * 2)) / count;
            float barWidth = space * 0.85f;
            float leftPos = barOffset * 0.7f + (index * space);
            getActiveTextSatPaint().setColor(colorForValue(sat.getCn0()));
            int snr = (int) sat.getCn0();
            // Negative scale that maps half the signal value upward, 60 halves spanning the height
            // plus 3.5 text heights. For example, height 600 and text height 20 give about -11.17
            // per unit, so Cn0 40 puts the bar top near -223.
            float snrScale = ((-getMHeight() - (getActiveTextSatPaint().measureText("Y") * 3.5f)) / 60);
            // Integer halving of the signal value before scaling
            float top = snr / 2 * snrScale;
            RectF rect = new RectF(leftPos, top, leftPos + barWidth, 0);
            canvas.drawRoundRect(rect, getMWidth() * 0.01f, getMWidth() * 0.01f, (!sat.isUsedInFix()) ? getInactiveTextSatPaint() : getActiveTextSatPaint());
            // Svid labels alternate between two rows so that labels of neighbouring bars do not
            // overlap.
            if (index % 2 == 0) {
                canvas.drawText("" + sat.getSvid(), (leftPos + (barWidth / 2)), (getActiveTextSatPaint().measureText("Y") * 2), (!sat.isUsedInFix()) ? getInactiveTextSatPaint() : getActiveTextSatPaint());
            } else {
                canvas.drawText("" + sat.getSvid(), (leftPos + (barWidth / 2)), (getActiveTextSatPaint().measureText("Y") * 3.5f), (!sat.isUsedInFix()) ? getInactiveTextSatPaint() : getActiveTextSatPaint());
            }
            // The Cn0 value is printed one text height above the bar top.
            canvas.drawText("" + sat.getCn0(), leftPos + (barWidth / 2), top - getActiveTextSatPaint().measureText("Y"), (!sat.isUsedInFix()) ? getInactiveTextSatPaint() : getActiveTextSatPaint());
            index++;
        }
        // Pops the save made in onDraw just before this call, undoing the translate.
        canvas.restore();
    }

    public final Bitmap getBmp() {
        return bmp;
    }

    public final Paint getCompassTextPaint() {
        return compassTextPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        compassTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.textColor1));
        getActiveTextSatPaint().setTextAlign(Paint.Align.CENTER);
        getInactiveTextSatPaint().setTextAlign(Paint.Align.CENTER);
        // Compute text size
        float textSize = 0.0f;
        // Screens at 120 dpi or less get larger labels, 4% of the width instead of 2.5%.
        if (getMetrics().densityDpi <= 120) {
            textSize = getMWidth() * 0.04f;
        } else {
            textSize = getMWidth() * 0.025f;
        }
        getInactiveTextSatPaint().setTextSize(textSize);
        getActiveTextSatPaint().setTextSize(textSize);

        if (!isText()) {
            // Scales the bitmap to a square 85% of the smaller side with no rotation, then centres
            // it on the view centre.
            Bitmap bp = rotateBitmap(bmp, (int) (Math.min(getMWidth(), getMHeight()) * 0.85f), (int) (Math.min(getMWidth(), getMHeight()) * 0.85f), 0.0f);
            canvas.drawBitmap(bp, (getPX() - ((float) bp.getWidth() / 2)), (getPY() - ((float) bp.getHeight() / 2)), strokePaint);
        }
        super.onDraw(canvas);
        canvas.save();
        drawSatellites(canvas);
        canvas.save();
        // The origin moves to the horizontal centre at the chart baseline, so the line below spans
        // from one margin to the other.
        canvas.translate(getPX(), (getMHeight() - (getActiveTextSatPaint().measureText("Y") * 5.0f)));

        if (isText()) {
            float startX = (-getPX() + (getMarg() * 3));
            float endX = (getPX() - (getMarg() * 3));
            canvas.drawLine(startX, 0, endX, 0, strokePaint);
        }
        // Redraws continuously only in text mode.
        if (isText()) invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getMWidth();
        // The inset depends on the width, so it is refreshed whenever the size changes.
        barOffset = (getMWidth() / 40 + getMarg()) + getPaintWidthRp();
        compassTextPaint.setTextSize(Math.max(getMWidth(), getMHeight()) * 0.05f);
    }

    public final void setCompassTextPaint(Paint compassTextPaint) {
        this.compassTextPaint = compassTextPaint;
    }
}
