// Stand-in for the Google consent SDK (com.google.ads.consent), which is not served here:
// the form loads at once and, shown, closes with the non-personalized choice made.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;
import java.util.List;

public final class UserConsentForm {
    private final Builder builder;

    private UserConsentForm(Builder builder) {
        this.builder = builder;
    }

    /**
     * Calls onConsentFormLoaded at once on the calling thread; the consent SDK loads the form over
     * the network and may report an error instead.
     */
    public void load() {
        if (builder.listener != null) {
            builder.listener.onConsentFormLoaded(this);
        }
    }

    /**
     * Reports opened then closed with NON_PERSONALIZED at once, where the SDK waits for the user's
     * choice.
     */
    public void show() {
        if (builder.listener != null) {
            builder.listener.onConsentFormOpened();
            builder.listener.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED, false);
        }
    }

    public static final class Builder {
        private UserConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(UserConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withResetConsentText(String text) {
            return this;
        }

        public Builder withAdProviders(List<AdProvider> providers) {
            return this;
        }

        public UserConsentForm build() {
            return new UserConsentForm(this);
        }
    }
}
