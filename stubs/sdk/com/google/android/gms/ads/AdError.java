// Stand-in for Mobile Ads' AdError: why an ad could not be shown.
package com.google.android.gms.ads;

/**
 * Holds no code, message or domain, unlike Mobile Ads' AdError.
 */
public class AdError {
}
