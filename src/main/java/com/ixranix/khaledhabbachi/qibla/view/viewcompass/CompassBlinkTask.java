package com.ixranix.khaledhabbachi.qibla.view.viewcompass;

import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import com.ixranix.khaledhabbachi.qibla.R;

/**
 * While the magnetic field error persists, flips both paints between red and normal every 500 ms.
 */
public final class CompassBlinkTask implements Runnable {
    final Compass compass;

    CompassBlinkTask(Compass compass) {
        this.compass = compass;
    }

    @Override
    public void run() {
        if (compass.getStat()) {
            compass.setStat(false);
            Paint textPaint = Compass.getTextPaint(compass);
            textPaint.setColor(-1);
            Paint qiblaPaint = Compass.getQiblaPaint(compass);
            qiblaPaint.setColor(ContextCompat.getColor(compass.getContext(), R.color.qiblaColor1));
        } else {
            compass.setStat(true);
            Paint textPaint = Compass.getTextPaint(compass);
            textPaint.setColor(-65536);
            Paint qiblaPaint = Compass.getQiblaPaint(compass);
            qiblaPaint.setColor(-65536);
        }
        if (compass.getMagneticFieldError()) {
            Compass.getHandler(compass).postDelayed(this, 500);
            return;
        }
        // Reached only without an error: normal colors are restored whatever the last toggle was,
        // the run flag is cleared, and nothing is reposted.
        Paint textPaint = Compass.getTextPaint(compass);
        textPaint.setColor(-1);
        Paint qiblaPaint = Compass.getQiblaPaint(compass);
        qiblaPaint.setColor(ContextCompat.getColor(compass.getContext(), R.color.qiblaColor1));
        compass.setRun(false);
    }
}
