// Stand-in for the Flurry ads SDK's banner (an outside ad service): a fetch always succeeds and the
// ad it shows is one blank grey view in the banner's container.
package com.flurry.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class FlurryAdBanner {
    private final Context context;
    private final ViewGroup container;
    private FlurryAdBannerListener listener;
    private View ad;

    public FlurryAdBanner(Context context, ViewGroup container, String adSpace) {
        this.context = context;
        this.container = container;
    }

    public void setListener(FlurryAdBannerListener listener) {
        this.listener = listener;
    }

    public void fetchAndDisplayAd() {
        listener.onFetched(this);
    }

    public void displayAd() {
        ad = new View(context);
        ad.setBackgroundColor(Color.LTGRAY);
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void destroy() {
        container.removeView(ad);
    }
}
