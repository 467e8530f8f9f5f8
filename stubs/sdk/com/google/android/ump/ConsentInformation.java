// Stand-in for the User Messaging Platform's ConsentInformation: the info update always succeeds,
// ads may be requested once the consent form has completed (kept in the app's SharedPreferences
// so it persists), and privacy options are always REQUIRED.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    static final String PREFS_NAME = "ump_standin_consent";
    static final String KEY_CONSENT_GIVEN = "consent_given";

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // Ignores the parameters and never calls onFailure; a real update can fail.
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() {
        return prefs.getBoolean(KEY_CONSENT_GIVEN, false);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        // Fixed here; UMP gives a status that depends on the user.
        return PrivacyOptionsRequirementStatus.REQUIRED;
    }

    void setConsentGiven() {
        prefs.edit().putBoolean(KEY_CONSENT_GIVEN, true).commit();
    }
}
