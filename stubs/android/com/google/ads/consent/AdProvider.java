// Stand-in for the Google consent SDK (com.google.ads.consent), which is not served here.
package com.google.ads.consent;

/** An ad technology provider named in the consent form. */
public class AdProvider {
    private final String name;
    private final String privacyPolicyUrl;

    public AdProvider(String name, String privacyPolicyUrl) {
        this.name = name;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrlString() {
        return privacyPolicyUrl;
    }
}
