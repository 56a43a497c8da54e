// Stand-in for Google sign-in's token service (Play services' GoogleAuthUtil), not reachable here:
// it hands over a token for the chosen account at once.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) {
        return "local-token-" + accountName;
    }
}
