/*
 * Alternates the compass text and qibla paints between the normal colours (white and qiblaColor1)
 * and red, reposting itself every 500 ms while the compass reports a magnetic field error. Once
 * the error is gone it restores the normal colours and clears the run flag, so a later error can
 * start the task again.
 */
package com.ixranix.khaledhabbachi.qibla.view.viewcompass;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.ixranix.khaledhabbachi.qibla.R;

public final class CompassBlinkTask implements Runnable {
    final Compass compass;

    CompassBlinkTask(Compass compass) {
        this.compass = compass;
    }

    @Override
    public void run() {
        if (compass.getStat()) {
            compass.setStat(false);
            Compass.getTextPaint(compass).setColor(Color.WHITE);
            Compass.getQiblaPaint(compass).setColor(ContextCompat.getColor(compass.getContext(), R.color.qiblaColor1));
        } else {
            compass.setStat(true);
            Compass.getTextPaint(compass).setColor(Color.RED);
            Compass.getQiblaPaint(compass).setColor(Color.RED);
        }
        if (compass.getMagneticFieldError()) {
            Compass.getHandler(compass).postDelayed(this, 500);
            return;
        }
        // Resets the colours whatever the phase just toggled, so the blink never stops on red.
        Compass.getTextPaint(compass).setColor(Color.WHITE);
        Compass.getQiblaPaint(compass).setColor(ContextCompat.getColor(compass.getContext(), R.color.qiblaColor1));
        compass.setRun(false);
    }
}
