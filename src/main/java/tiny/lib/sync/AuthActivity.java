/*
 * Runs authorization screens for the sync managers, chosen by the request_code extra: codes 1 and
 * 2 launch the Intent passed in the intent extra for a result and report back to GDriveSync, while
 * code 3 starts Dropbox OAuth and finishes it when the user returns.
 */
package tiny.lib.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthActivity extends Activity {

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 1:
        GDriveSync.getInstance().onAuthResult(resultCode, data);
        finish();
        break;
      case 2:
        GDriveSync.getInstance().releaseWaiter();
        finish();
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final int code = getIntent().getIntExtra("request_code", -1);
    switch (code) {
      case 1:
      case 2:
        try {
          Intent intent = getIntent().getParcelableExtra("intent");
          startActivityForResult(intent, code);
        } catch (Exception e) {
          finish();
        }
        break;
      case 3:
        authStarted = true;
        DropboxManager.getInstance().startOAuth(this);
        break;
    }
  }

  private boolean resumed = false;
  private boolean authStarted = false;

  @Override
  protected void onResume() {
    super.onResume();
    // The first resume follows onCreate, so only a later one means the user came back from the
    // OAuth screen.
    if (resumed) {
      if (authStarted) {
        DropboxManager.getInstance().finishAuth();
        finish();
      }
    } else {
      resumed = true;
    }
  }
}
