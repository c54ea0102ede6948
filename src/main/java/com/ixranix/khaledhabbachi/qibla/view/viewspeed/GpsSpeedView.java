package com.ixranix.khaledhabbachi.qibla.view.viewspeed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.R;
import com.ixranix.khaledhabbachi.qibla.view.MyView;

import java.util.Locale;

/**
 * Speedometer showing MainActivity's animated speed in km/h; in text mode also the used/total
 * satellites and the averaged accuracy.
 */
public final class GpsSpeedView extends MyView {
    // Speed that fills the 270° dial
    private static final float MAX_SPEED = 240f;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GpsSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MainActivity.Companion state = MainActivity.STATE;
        int speed = state.getReferenceSpeed();
        float r = getRadius();
        float px = getPX();
        float py = getPY();
        RectF dial = new RectF(px - r, py - r, px + r, py + r);
        // The dial opens at the bottom: from 135° clockwise through the top to 45°.
        canvas.drawArc(dial, 135, 270, false, getRectPrincipPaint());
        canvas.drawArc(dial, 135, 270 * Math.min(Math.abs(speed), MAX_SPEED) / MAX_SPEED, false, getGridPaint());
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.textColor));
        textPaint.setTextSize(r * 0.6f);
        canvas.drawText(String.valueOf(speed), px, py + r * 0.2f, textPaint);
        textPaint.setTextSize(r * 0.15f);
        canvas.drawText("km/h", px, py + r * 0.42f, textPaint);
        if (isText()) {
            textPaint.setTextSize(r * 0.13f);
            canvas.drawText(state.getUsedSatelliteCount() + "/" + state.getSatelliteCount(), px, py - r * 0.55f, textPaint);
            // Truncated to whole metres, as on the GPS text page
            canvas.drawText(String.format(Locale.ENGLISH, "±%d %s", (int) state.getAverageAccuracy(), getContext().getString(R.string.unit_metr)), px, py + r * 0.7f, textPaint);
        }
        // Redraws while attached, so the speed animation and new fixes show.
        postInvalidateDelayed(50);
    }
}
