// Stand-in for the Flurry ads SDK's error kinds (an outside ad service); the stand-in never fails.
package com.flurry.android.ads;

public enum FlurryAdErrorType {
}
