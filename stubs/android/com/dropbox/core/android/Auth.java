// Stand-in for the Dropbox SDK's sign-in (Auth and its browser OAuth AuthActivity), a vendor
// sign-in service not reachable here: it hands over an account and a token at once.
package com.dropbox.core.android;

import android.content.Context;
import android.content.Intent;

public class Auth {
    private static String token;
    private static String uid;

    /** Opens the sign-in screen, which signs in at once and closes. */
    public static void startOAuth2Authentication(Context context, String appKey) {
        context.startActivity(new Intent(context, AuthActivity.class));
    }

    static void signedIn(String accessToken, String userId) {
        token = accessToken;
        uid = userId;
    }

    public static String getOAuth2Token() {
        return token;
    }

    public static String getUid() {
        return uid;
    }
}
