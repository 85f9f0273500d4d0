// Stand-in for the Flurry analytics SDK's FlurryAgent (an outside ad and analytics service):
// it only logs the session's start and end under the tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init");
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started");
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended");
    }
}
