/*
 * Plain stand-in for Google's User Messaging Platform (a consent service that cannot be had
 * here), written for this project from its caller. Not Google's code.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    /**
     * The whole process shares one in-memory consent state that starts at UNKNOWN on every launch;
     * the real platform persists consent across app launches.
     */
    private static final Info INFO = new Info();

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return INFO;
    }

    static Info info() {
        return INFO;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void post(ConsentForm.OnConsentFormDismissedListener l, FormError error) {
        if (l != null) post(() -> l.onConsentFormDismissed(error));
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        if (INFO.getConsentStatus() == ConsentInformation.REQUIRED) {
            // No form is drawn on screen here; the form only records the listener until a test
            // calls answer(), unlike the real platform, which displays the consent form.
            new ConsentForm().show(activity, listener);
        } else {
            post(listener, null);
        }
    }

    public static void loadConsentForm(Activity activity,
            OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        if (INFO.isFormAvailable()) {
            ConsentForm form = new ConsentForm();
            post(() -> onSuccess.onConsentFormLoadSuccess(form));
        } else {
            FormError error = new FormError(3, "No available form");
            post(() -> onFailure.onConsentFormLoadFailure(error));
        }
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        if (INFO.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            new ConsentForm().show(activity, listener);
        } else {
            post(listener, new FormError(2, "Privacy options form is not required"));
        }
    }

    /** The one consent state of the process. */
    static final class Info implements ConsentInformation {
        private int status = UNKNOWN;
        private PrivacyOptionsRequirementStatus privacy = PrivacyOptionsRequirementStatus.UNKNOWN;
        private boolean updated;
        private boolean eea;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onSuccess,
                OnConsentInfoUpdateFailureListener onFailure) {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                FormError error = new FormError(1, "Activity is not valid");
                post(() -> onFailure.onConsentInfoUpdateFailure(error));
                return;
            }
            // No server is asked: the stub treats the user as in the EEA only when the debug
            // geography is DEBUG_GEOGRAPHY_EEA, and otherwise reports NOT_REQUIRED. The real
            // platform decides from a network request.
            ConsentDebugSettings debug = params == null ? null : params.getConsentDebugSettings();
            boolean inEea = debug != null && debug.getDebugGeography()
                    == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            synchronized (this) {
                updated = true;
                eea = inEea;
                if (inEea) {
                    if (status != OBTAINED) status = REQUIRED;
                    privacy = PrivacyOptionsRequirementStatus.REQUIRED;
                } else {
                    status = NOT_REQUIRED;
                    privacy = PrivacyOptionsRequirementStatus.NOT_REQUIRED;
                }
            }
            post(onSuccess::onConsentInfoUpdateSuccess);
        }

        @Override
        public synchronized boolean canRequestAds() {
            return status == OBTAINED || status == NOT_REQUIRED;
        }

        @Override
        public synchronized int getConsentStatus() {
            return status;
        }

        @Override
        public synchronized PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return privacy;
        }

        @Override
        public synchronized void reset() {
            status = UNKNOWN;
            privacy = PrivacyOptionsRequirementStatus.UNKNOWN;
            updated = false;
            eea = false;
        }

        synchronized boolean isFormAvailable() {
            return updated && eea && (status == REQUIRED || status == OBTAINED);
        }

        synchronized void markObtained() {
            status = OBTAINED;
        }
    }
}
