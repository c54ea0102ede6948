/*
 * Toggles the locality view's stat flag, redraws the view and reposts itself on the view's handler
 * every 5000 ms, so one run starts a blink loop with no stop condition of its own.
 */
package com.ixranix.khaledhabbachi.qibla.view.khaledbutton;

public final class LocalityBlinkTask implements Runnable {
    final ViewLocality locality;

    LocalityBlinkTask(ViewLocality locality) {
        this.locality = locality;
    }

    @Override
    public void run() {
        locality.setStat(!locality.getStat());
        locality.invalidate();
        ViewLocality.getHandler(locality).postDelayed(this, 5000);
    }
}
