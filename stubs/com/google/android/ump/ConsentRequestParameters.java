/*
 * Plain stand-in for Google's User Messaging Platform (a consent service that cannot be had
 * here), written for this project from its caller. Not Google's code.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    private final boolean tagForUnderAgeOfConsent;
    private final ConsentDebugSettings consentDebugSettings;

    private ConsentRequestParameters(boolean tag, ConsentDebugSettings settings) {
        this.tagForUnderAgeOfConsent = tag;
        this.consentDebugSettings = settings;
    }

    boolean isTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    ConsentDebugSettings getConsentDebugSettings() {
        return consentDebugSettings;
    }

    public static class Builder {
        private boolean tag;
        private ConsentDebugSettings settings;

        public Builder() {}

        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            this.tag = tag;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            this.settings = settings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(tag, settings);
        }
    }
}
