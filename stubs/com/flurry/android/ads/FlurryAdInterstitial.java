// Stand-in for the Flurry ads SDK's interstitial (an outside ad service): it is made and targeted,
// and the app never fetches or shows it.
package com.flurry.android.ads;

import android.content.Context;

public class FlurryAdInterstitial {
    public FlurryAdInterstitial(Context context, String adSpace) {
    }

    public void setTargeting(FlurryAdTargeting targeting) {
    }
}
