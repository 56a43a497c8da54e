// Stand-in for the Google consent SDK (com.google.ads.consent), which is not served here.
package com.google.ads.consent;

public abstract class UserConsentFormListener {
    public void onConsentFormLoaded(UserConsentForm form) {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String errorDescription) {
    }
}
