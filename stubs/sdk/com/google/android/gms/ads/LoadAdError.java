// Stand-in for Mobile Ads' LoadAdError: an AdError from loading an ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
