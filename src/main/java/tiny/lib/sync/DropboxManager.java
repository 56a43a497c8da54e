/*
 * Singleton that queues Dropbox list, upload and download jobs on a background handler and reports
 * each stage to listeners through InstanceFactory.post. handleMessage dispatches each task by its
 * what code, and every run method first ensures a client exists. The client is built from a token
 * stored in shared preferences; otherwise AuthActivity is launched with code 3, and the handler
 * thread blocks on tokenReady until finishAuth signals it. setCredentials must be called before
 * any authentication so that the user agent and app key are set.
 */
package tiny.lib.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.init.InstanceFactory;
import app.context.AppContext;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import tiny.lib.misc.utils.ExExecutor;
import tiny.lib.misc.utils.PausableHandler;
import tiny.lib.sync.client.DropboxClientFactory;

/**
 * Manages all interactions with Dropbox.
 */
public class DropboxManager implements Handler.Callback {
  /**
   * These are static so setCredentials can run before the singleton exists; they are read when a
   * client is built or OAuth starts.
   */
  private static String userAgent;
  private static String appKey;
  /**
   * Built lazily by authenticate or finishAuth, and null until a token is available.
   */
  private DbxClientV2 client;

  /**
   * Coordinates the handler thread waiting in authenticate with finishAuth, which AuthActivity
   * calls from onResume.
   */
  private final ReentrantLock lock = new ReentrantLock();
  private final Condition tokenReady = lock.newCondition();

  public static void setCredentials(String userAgent, String appKey) {
    DropboxManager.appKey = appKey;
    DropboxManager.userAgent = userAgent;
  }

  /**
   * Returns false when authentication ends without a token, for example a cancelled OAuth that
   * makes finishAuth signal with client still null.
   */
  private boolean ensureClient() {
    if (client!=null) return true;
    authenticate();
    return client!=null;
  }

  @NonNull public static DropboxManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Returns {token, uid} only when both keys are present, so a half-saved entry counts as no
   * credentials.
   */
  @Nullable private String[] loadStoredCredentials() {
    String prefKey = "dropbox_account_prefs_v2";
    SharedPreferences storedPrefs = AppContext.getContext().getSharedPreferences(prefKey, Context.MODE_PRIVATE);
    final String token = storedPrefs.getString("ACCESS_TOKEN", null);
    final String uid = storedPrefs.getString("ACCESS_UID", null);
    return token!=null && uid!=null ? new String[]{token, uid} : null;
  }

  private void startAuthActivity() {
    final Context context = AppContext.getContext();
    context.startActivity(new Intent(context, AuthActivity.class)
        .putExtra("request_code", 3)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }

  private void authenticate() {
    String[] storedCreds = loadStoredCredentials();
    if (storedCreds!=null) {
      client = DropboxClientFactory.create(userAgent, storedCreds[0]);
    } else {
      // Wait until the auth activity reports back through finishAuth().
      startAuthActivity();
      try {
        lock.lock();
        // This wait has no timeout; only finishAuth's signal or an interrupt ends it, and an
        // interrupt leaves client null so the task reports error -1.
        tokenReady.await();
      } catch (InterruptedException e) {
        //NOOP
      } finally {
        lock.unlock();
      }
    }
  }

  /**
   * Dispatches by what: 0 is upload, 1 is download and 2 is list; returning true marks every
   * message as handled, unknown codes included.
   */
  @Override public boolean handleMessage(@NonNull Message msg) {
    switch (msg.what) {
      case 0:
        runUpload((UploadTask)msg.obj);
        break;
      case 1:
        runDownload((DownloadTask)msg.obj);
        break;
      case 2:
        runList((ListTask)msg.obj);
        break;
    }
    return true;
  }

  private DropboxManager() {
  }

  /**
   * Called by AuthActivity for request code 3; appKey must already be set through setCredentials.
   */
  void startOAuth(Context context) {
    Auth.startOAuth2Authentication(context, appKey);
  }

  private void saveCredentials(String uid, String token) {
    Context context = AppContext.getContext();
    String prefKey = "dropbox_account_prefs_v2";
    SharedPreferences.Editor edit = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE).edit();
    edit.putString("ACCESS_UID", uid);
    edit.putString("ACCESS_TOKEN", token);
    // commit writes synchronously, so the token is stored before finishAuth signals the waiting
    // thread.
    edit.commit();
  }

  /**
   * Signals even when no token was obtained, so the waiting thread wakes and ensureClient reports
   * failure instead of staying blocked.
   */
  void finishAuth() {
    String accessToken = Auth.getOAuth2Token();
    String uid = Auth.getUid();
    if (accessToken!=null) {
      saveCredentials(uid, accessToken);
      client = DropboxClientFactory.create(userAgent, accessToken);
    }
    lock.lock();
    tokenReady.signal();
    lock.unlock();
  }

  public interface UploadListener {
    void onStart(String path);
    void onSuccess(String path);
    void onError(String path, int code);
    void onFinish(String path);
  }

  public interface DownloadListener {
    void onStart(String path);
    void onSuccess(String path, InputStream is);
    void onError(String path, int code);
    void onFinish(String path);
  }

  public interface ListListener {
    void onStart();
    void onSuccess(List<Metadata> entries);
    void onError(int code);
    void onFinish();
  }

  /**
   * Returns at once; the stream is read later on the handler thread, so the caller must keep it
   * open until the listener's callbacks arrive.
   */
  public void upload(InputStream is, long fileLength, String path, UploadListener listener) {
    handler.obtainMessage(0, new UploadTask(is, fileLength, path, listener)).sendToTarget();
  }

  @NonNull private final PausableHandler handler = ExExecutor.getHandler("Dropbox", this);

  /**
   * Lists only the root folder; when there is no client it reports -1 without posting onStart or
   * onFinish, unlike the other runners.
   */
  private void runList(@NonNull ListTask task) {
    if (!ensureClient()) {
      task.notifyError(-1);
      return;
    }
    task.notifyStart();
    try {
      task.notifySuccess(client.files().listFolder("/").getEntries());
    } catch (DbxException e) {
      task.notifyError(-10);
    }
    task.notifyFinish();
  }

  /**
   * Error codes here are -1 for no client, -11 for an I/O failure reading the stream and -10 for a
   * Dropbox API failure; onStart comes first and onFinish last on each of these paths.
   */
  private void runUpload(@NonNull UploadTask task) {
    task.notifyStart();
    if (!ensureClient()) {
      task.notifyError(-1);
      task.notifyFinish();
      return;
    }
    // Paths are relative to the Dropbox root, so notes.db becomes /notes.db, and OVERWRITE
    // replaces any existing file.
    String path = "/" + task.path;
    try {
      client.files().uploadBuilder(path).withMode(WriteMode.OVERWRITE)
          .uploadAndFinish(task.stream, task.fileLength);
      task.notifySuccess();
    } catch (IOException e) {
      task.notifyError(-11);
    } catch (DbxException e) {
      task.notifyError(-10);
    }
    task.notifyFinish();
  }


  /**
   * Failures report -13; the download stream reaches the listener unread, so the listener must
   * read and close it.
   */
  private void runDownload(@NonNull DownloadTask task) {
    task.notifyStart();
    if (!ensureClient()) {
      task.notifyError(-1);
      task.notifyFinish();
      return;
    }
    String path = "/" + task.path;
    try {
      task.notifySuccess(client.files().download(path).getInputStream());
    } catch (DbxException e) {
      task.notifyError(-13);
    }
    task.notifyFinish();
  }

  /**
   * Holds one upload's arguments; each notify method posts its callback through
   * InstanceFactory.post and does nothing when the listener is null.
   */
  private class UploadTask {
    InputStream stream;
    long fileLength;
    String path;
    UploadListener listener;
    public UploadTask(InputStream stream, long fileLength, String path, UploadListener listener) {
      this.stream = stream;
      this.fileLength = fileLength;
      this.path = path;
      this.listener = listener;
    }

    public void notifySuccess() {
      if (listener!=null) InstanceFactory.post(new Runnable() {
        @Override public void run() {
          listener.onSuccess(path);
        }
      });
    }
    public void notifyError(final int code) {
      if (listener!=null) InstanceFactory.post(new Runnable() {
        @Override public void run() {
          listener.onError(path, code);
        }
      });
    }
    public void notifyStart() {
      if (listener!=null) InstanceFactory.post(new Runnable() {
        @Override public void run() {
          listener.onStart(path);
        }
      });
    }
    public void notifyFinish() {
      if (listener!=null) InstanceFactory.post(new Runnable() {
        @Override public void run() {
          listener.onFinish(path);
        }
      });
    }
  }
  /**
   * Download counterpart of UploadTask; runDownload prefixes path with a slash.
   */
  private class DownloadTask {
    String path;
    DownloadListener listener;
    public void notifySuccess(final InputStream is) {
      if (listener!=null) InstanceFactory.post(new Runnable() {
        @Override public void run() {
          listener.onSuccess(path, is);
        }
      });
    }
    public void notifyError(final int code) {
      if (listener!=null) InstanceFactory.post(new Runnable() {
        @Override public void run() {
          listener.onError(path,code);
        }
      });
    }
    public void notifyStart() {
      if (listener!=null) InstanceFactory.post(new Runnable() {
        @Override public void run() {
          listener.onStart(path);
        }
      });
    }
    public void notifyFinish() {
      if (listener!=null) InstanceFactory.post(new Runnable() {
        @Override public void run() {
          listener.onFinish(path);
        }
      });
    }
  }

  private class ListTask {
    ListListener listener;
    public void notifySuccess(final List<Metadata> entries) {
      if (listener!=null) InstanceFactory.post(new Runnable() {
        @Override public void run() {
          listener.onSuccess(entries);
        }
      });
    }
    public void notifyError(final int code) {
      if (listener!=null) InstanceFactory.post(new Runnable() {
        @Override public void run() {
          listener.onError(code);
        }
      });
    }
    public void notifyStart() {
      if (listener!=null) InstanceFactory.post(new Runnable() {
        @Override public void run() {
          listener.onStart();
        }
      });
    }
    public void notifyFinish() {
      if (listener!=null) InstanceFactory.post(new Runnable() {
        @Override public void run() {
          listener.onFinish();
        }
      });
    }
  }

  /**
   * Holder idiom: the class loader creates INSTANCE once, on the first getInstance call.
   */
  private static class InstanceHolder {
    static final DropboxManager INSTANCE = new DropboxManager();
  }
}
