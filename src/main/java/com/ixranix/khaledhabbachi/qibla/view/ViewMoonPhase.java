/*
 * Draws a moon disc at the view centre, with the lit part set by moonPhase. setMoonPhase stores
 * the phase and requests a redraw. The left half is filled white and the right half black. A
 * full-height ellipse is then filled over the middle, black or white by the sign of the offset,
 * and a white outline closes the disc.
 */
package com.ixranix.khaledhabbachi.qibla.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import alarm.ui.PrayerTimesFragment;

public  final class ViewMoonPhase extends MyView {

    /**
     * The disc is drawn with this phase until setMoonPhase is first called.
     */
    private double moonPhase = 0.3;

    public ViewMoonPhase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(getPX(), getPY());

        // On API levels below 16 the whole drawing is turned 180°, which swaps the lit and dark
        // halves.
        if (PrayerTimesFragment.Companion.getApiLevel() < 16) {
            canvas.rotate(180);
        }

        RectF rectF = new RectF(-getRadius(),  -getRadius(), getRadius(),  getRadius());

        getMoonPaint().setColor(Color.WHITE);
        // The arc runs from the bottom (90°) through the left to the top; with useCenter false and
        // a fill paint, this fills the left half-disc.
        canvas.drawArc( rectF, 90, 180, false,  getMoonPaint());

        canvas.drawArc(  rectF, 270, 180,  false,  getMoonPaintB());

        // Width of the inner ellipse grows with the distance of the phase from 0.5
        double semiAxe = 4 * getRadius() * (moonPhase - 0.5);
        // Example: radius 100 and phase 0.3 give 4·100·(−0.2) = −80, a black ellipse 80 wide.
        // Phase 0.5 gives width 0 and an exact half disc, and phase 1.0 gives a white ellipse 200
        // wide that covers the whole disc.
        int decalage = (int) semiAxe;

        getMoonPaint().setColor(decalage < 0 ? Color.BLACK : Color.WHITE);
        int decalage1 = Math.abs(decalage);
        RectF rectF1 =
        new RectF(-decalage1 / 2, -getRadius(), decalage1 / 2, getRadius());
        canvas.drawArc(rectF1, 0, 360, false,  getMoonPaint());
         canvas.drawArc(rectF, 0, 360, false,  getMoonPaintD());
    }

    public final void setMoonPhase(double value) {
       this.moonPhase = value;
        invalidate();
    }


}
