// Stand-in for the Dropbox SDK's OAuth activity (see Auth): signs in one local account and closes.
package com.dropbox.core.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Auth.signedIn("local-token", "local-account");
        finish();
    }
}
