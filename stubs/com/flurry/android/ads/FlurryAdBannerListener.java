// Stand-in for the Flurry ads SDK's banner listener (an outside ad service).
package com.flurry.android.ads;

public interface FlurryAdBannerListener {
    void onFetched(FlurryAdBanner adBanner);

    void onShowFullscreen(FlurryAdBanner adBanner);

    void onCloseFullscreen(FlurryAdBanner adBanner);

    void onAppExit(FlurryAdBanner adBanner);

    void onError(FlurryAdBanner adBanner, FlurryAdErrorType adErrorType, int errorCode);

    void onClicked(FlurryAdBanner adBanner);

    void onRendered(FlurryAdBanner adBanner);

    void onVideoCompleted(FlurryAdBanner adBanner);
}
