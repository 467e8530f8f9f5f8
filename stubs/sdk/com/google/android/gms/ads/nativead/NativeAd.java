// Stand-in for Mobile Ads' NativeAd: headline, call to action and media content.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private final String headline;
    private final String callToAction;
    private final MediaContent mediaContent;

    /**
     * This stub has a public constructor, but in Mobile Ads NativeAd is abstract and comes from an
     * AdLoader.
     */
    public NativeAd(String headline, String callToAction, MediaContent mediaContent) {
        this.headline = headline;
        this.callToAction = callToAction;
        this.mediaContent = mediaContent;
    }

    public String getHeadline() {
        return headline;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
