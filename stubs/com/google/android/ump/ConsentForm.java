/*
 * Plain stand-in for Google's User Messaging Platform (a consent service that cannot be had
 * here), written for this project from its caller. Not Google's code.
 */
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private static ConsentForm shownForm;

    private OnConsentFormDismissedListener listener;

    ConsentForm() {}

    /** Shows the form; the listener is called once the form is answered. */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        synchronized (ConsentForm.class) {
            this.listener = listener;
            shownForm = this;
        }
    }

    /** Test hook: the form currently shown, or null. */
    public static synchronized ConsentForm getShownForm() {
        return shownForm;
    }

    /**
     * Test hook: the user answers the shown form (either way consent is OBTAINED). The form is
     * no longer shown and its dismissed listener gets null (posted to the main looper).
     */
    public void answer(boolean consentGiven) {
        OnConsentFormDismissedListener l;
        synchronized (ConsentForm.class) {
            l = listener;
            listener = null;
            if (shownForm == this) shownForm = null;
        }
        UserMessagingPlatform.info().markObtained();
        UserMessagingPlatform.post(l, null);
    }
}
