// Stand-in for the ads SDK's AdListener: told the outcome of AdView.loadAd.
package com.google.android.gms.ads;

public abstract class AdListener {
    public abstract void onAdFailedToLoad(LoadAdError error);
}
