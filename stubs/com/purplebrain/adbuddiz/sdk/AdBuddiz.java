// Stand-in for the AdBuddiz SDK (an outside ad service): showAd shows a blank grey dialog over the
// activity in place of an interstitial ad.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public final class AdBuddiz {
    public static void setPublisherKey(String publisherKey) {
    }

    public static void cacheAds(Activity activity) {
    }

    public static void showAd(Activity activity) {
        View ad = new View(activity);
        ad.setBackgroundColor(Color.LTGRAY);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(ad, new ViewGroup.LayoutParams(300, 250));
        dialog.show();
    }
}
