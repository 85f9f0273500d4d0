// Stand-in for the Flurry ads SDK's ad targeting (an outside ad service): it targets nothing.
package com.flurry.android.ads;

public class FlurryAdTargeting {
}
