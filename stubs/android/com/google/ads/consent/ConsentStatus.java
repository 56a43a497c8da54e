// Stand-in for the Google consent SDK (com.google.ads.consent), which is not served here.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
