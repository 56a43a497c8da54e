/*
 * Runs Google Drive list, upload, update, folder-creation and download jobs one at a time on a
 * message handler, and reports progress through listener callbacks. Each public request method
 * wraps its arguments in a task object and posts it as a message. handleMessage dispatches each
 * message to a handler method that first makes sure a Drive client exists, then that an OAuth
 * token can be fetched, and only then makes the Drive call. When an account must be picked or
 * access granted, the handler thread starts AuthActivity and blocks on a lock condition until
 * onAuthResult or releaseWaiter signals it. Failures are reported as negative codes, which
 * errorMessageRes maps to string resources.
 */
package tiny.lib.sync;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.init.InstanceFactory;
import app.context.AppContext;
import tiny.lib.misc.utils.ExExecutor;
import tiny.lib.misc.utils.PausableHandler;
import tiny.lib.misc.utils.StringUtils;

/**
 * A single process-wide instance is obtained through getInstance; the constructor is private.
 */
public class GDriveSync implements Handler.Callback {
	/**
	 * Returned for files without a download URL: read() reports end of stream at once, so the
	 * listener receives zero bytes rather than an error.
	 */
	private static final InputStream emptyStream = new InputStream() { @Override public int read() throws IOException { return -1; } };
	/**
	 * OAuth2 credential limited to the DRIVE_FILE scope; the account name that setAccount puts on
	 * it decides whose token getToken fetches.
	 */
	private final GoogleAccountCredential credential;
	/**
	 * Receives every request message and uses this object as its callback, so each handle* method,
	 * and any blocking in waitForUser, runs on the thread that processes its messages.
	 */
	@NonNull private final PausableHandler handler;
	/**
	 * Together with condition, parks the handler thread in waitForUser until onAuthResult or
	 * releaseWaiter signals it.
	 */
	private final ReentrantLock lock;
	private final Condition condition;
	private SharedPreferences prefs;
	/**
	 * Null until setAccount runs; ensureService treats null as no account selected.
	 */
	private Drive drive;
	/**
	 * Issues a GET on the file's download URL through the client's request factory, so the request
	 * carries the credential; the caller receives the open content stream.
	 */
	private static InputStream openDownload(@NonNull Drive s, @NonNull File f) throws IOException {
		String u = f.getDownloadUrl();
		if (u == null || u.isEmpty())
			return emptyStream;
		HttpRequest r = s.getRequestFactory().buildGetRequest(new GenericUrl(u));
		return r.execute().getContent();
	}

	/**
	 * Uploads the supplied stream, or the local file when content is null. The mimeType field
	 * carries the parent id given to the request, and no MIME type or description is sent.
	 * Callbacks come in the order onStarted, onFinished once authorized, then onComplete or
	 * onError(-4).
	 */
	private void handleUploadRequest(@NonNull UploadTask task) {
		task.notifyStarted();
		// -1 means no Drive client could be built, such as when no account was chosen; -2 means no
		// token could be obtained, even after the user was asked.
		if (!ensureService()) {
			task.notifyError(-1);
			return;
		}
		if (!tryAuthorize()) {
			task.notifyError(-2);
			return;
		}
		// onFinished is posted here, before the upload, so listeners get it even when the upload
		// then fails.
		task.notifyFinished();
		try {
			File f = task.content != null
					? insertStream(drive, task.content, task.name, null, task.mimeType, null)
					: insertFile(drive, task.file, task.name, null, task.mimeType, null);
			if (f != null)
				task.deliverFile(f);
			else
				task.notifyError(-4);
		} catch (IOException e) {
			task.notifyError(-4);
		}
	}

	/**
	 * Turns every auth failure, including one that remains after the user was prompted, into false
	 * so that callers report -2.
	 */
	private boolean tryAuthorize() {
		try {
			return fetchToken();
		} catch (GoogleAuthException | IOException ignored) {}
		return false;
	}

	/**
	 * Initialization-on-demand holder: the instance is built on the first call, and JVM class
	 * initialization makes sure only one is created.
	 */
	@NonNull
	public static GDriveSync getInstance() { return InstanceHolder.instance; }

	/**
	 * Tries for a token. If the user must act, it shows the recovery intent through AuthActivity,
	 * blocks until signalled, then tries once more. An exception from the second attempt
	 * propagates to tryAuthorize.
	 */
	private boolean fetchToken() throws IOException, GoogleAuthException {
		try {
			credential.getToken();
			return true;
		} catch (UserRecoverableAuthException e) {
			launchAuth(e.getIntent(), REQUEST_AUTHORIZATION);
			waitForUser();
			// Retried however the prompt ended; if this throws, tryAuthorize returns false.
			credential.getToken();
			return true;
		}
	}

	/**
	 * With a saved account name it builds the client directly. Otherwise it shows the account
	 * picker and waits, relying on onAuthResult to call setAccount. If no account comes back,
	 * drive stays null and ensureService fails, which gives -1.
	 */
	private void loadSelectedAccount() {
		prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		String accountName = prefs.getString("gdrive_account_name", "");
		if (accountName.isEmpty()) {
			launchAuth(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
			waitForUser();
		} else
			setAccount(accountName);
	}

	/**
	 * Blocks the handler thread until signalled, so queued requests wait behind an open auth
	 * prompt.
	 */
	private void waitForUser() {
		try {
			lock.lock();
			condition.await();
			lock.unlock();
		} catch (InterruptedException ignored) {}
	}

	@Override
	public boolean handleMessage(@NonNull Message msg) {
		// Each message code selects one handler, and msg.obj must be the matching task type;
		// CREATE_FOLDER reuses UploadTask.
		switch (msg.what) {
			case LIST_FILES:
				handleListRequest((ListTask) msg.obj);
				break;
			case UPLOAD_FILE:
				handleUploadRequest((UploadTask) msg.obj);
				break;
			case DOWNLOAD_FILE:
				handleDownloadRequest((DownloadTask) msg.obj);
				break;
			case UPDATE_FILE:
				handleUpdateRequest((UpdateTask) msg.obj);
				break;
			case CREATE_FOLDER:
				handleFolderCreate((UploadTask) msg.obj);
				break;
			case LIST_FILES_BY_NAME:
				handleNamedListRequest((NamedListTask) msg.obj);
				break;
		}
		// Returning true marks every message as handled, including unknown codes.
		return true;
	}

	/**
	 * Builds only the credential and the handler; the Drive client is created later by
	 * ensureService, so no account prompt appears at construction.
	 */
	private GDriveSync() {
		lock = new ReentrantLock();
		condition = lock.newCondition();
		credential = GoogleAccountCredential.usingOAuth2(AppContext.getContext(), Arrays.asList(DriveScopes.DRIVE_FILE));
		handler = ExExecutor.getHandler("GDrive", this);
	}

	/**
	 * Collects every file visible to the client by following page tokens. Example: page one
	 * returns 100 items with a token, and page two returns 30 with no token, so two requests run
	 * and 130 files come back.
	 */
	@NonNull
	private static List<File> listAllFiles(@NonNull Drive s) throws IOException {
		List<File> result = new ArrayList<>();
		Drive.Files.List request = s.files().list();
		do {
			try {
				FileList files = request.execute();
				result.addAll(files.getItems());
				request.setPageToken(files.getNextPageToken());
			} catch (IOException e) {
				// The token is cleared and the error rethrown, so callers get no partial list.
				request.setPageToken(null);
				throw e;
			}
		} while (request.getPageToken() != null && !request.getPageToken().isEmpty());
		return result;
	}

	private boolean ensureService() {
		if (drive == null) {
			loadSelectedAccount();
			if (drive == null)
				return false;
		}
		return true;
	}

	/**
	 * Creates a Drive file from a local file. A blank description, MIME type or parent id is left
	 * out of the metadata, so a file with no parent lands in the Drive root.
	 */
	private static File insertFile(@NonNull Drive s, java.io.File f, String fileName, @Nullable String description, @Nullable String parentId, @Nullable String mimeType) throws IOException {
		// File's metadata
		File meta = new File();
		meta.setTitle(fileName);
		if (StringUtils.isNotEmpty(description))
			meta.setDescription(description);
		if (StringUtils.isNotEmpty(mimeType))
			meta.setMimeType(mimeType);
		if (StringUtils.isNotEmpty(parentId)) {
			meta.setParents(Arrays.asList(new ParentReference().setId(parentId)));
		}
		FileContent c = new FileContent(mimeType, f);
		Drive.Files.Insert request = s.files().insert(meta, c);
		return request.execute();
	}

	/**
	 * A folder is a metadata-only insert marked by the Google Apps folder MIME type; no content is
	 * uploaded.
	 */
	private static File createFolder(@NonNull Drive s, String fileName, @Nullable String description, @Nullable String parentId) throws IOException {
		File meta = new File();
		meta.setTitle(fileName);
		if (StringUtils.isNotEmpty(description))
			meta.setDescription(description);
		meta.setMimeType("application/vnd.google-apps.folder");
		if (StringUtils.isNotEmpty(parentId))
			meta.setParents(Arrays.asList(new ParentReference().setId(parentId)));
		Drive.Files.Insert request = s.files().insert(meta);
		return request.execute();
	}

	/**
	 * Works like insertFile but streams the body from an InputStream whose length is not known in
	 * advance.
	 */
	private static File insertStream(@NonNull Drive s, InputStream content, String fileName, @Nullable String description, @Nullable String parentId, @Nullable String mimeType) throws IOException {
		// File's metadata
		File meta = new File();
		meta.setTitle(fileName);
		if (StringUtils.isNotEmpty(description))
			meta.setDescription(description);
		if (StringUtils.isNotEmpty(mimeType))
			meta.setMimeType(mimeType);
		if (StringUtils.isNotEmpty(parentId)) {
			meta.setParents(Arrays.asList(new ParentReference().setId(parentId)));
		}
		InputStreamContent c = new InputStreamContent(mimeType, content);
		Drive.Files.Insert request = s.files().insert(meta, c);
		return request.execute();
	}

	/**
	 * Changes the passed metadata object in place, then replaces the content of the file with
	 * meta's id. A blank name, description or MIME type keeps the fetched value.
	 */
	private static File updateFile(@NonNull Drive s, java.io.File f, @NonNull File meta, @Nullable String fileName, @Nullable String description, @Nullable String mimeType) throws IOException {
		// File's metadata
		if (StringUtils.isNotEmpty(fileName))
			meta.setTitle(fileName);
		if (StringUtils.isNotEmpty(description))
			meta.setDescription(description);
		if (StringUtils.isNotEmpty(mimeType))
			meta.setMimeType(mimeType);
		FileContent c = new FileContent(mimeType, f);
		Drive.Files.Update request = s.files().update(meta.getId(), meta, c);
		return request.execute();
	}

	/**
	 * Stream counterpart of updateFile, with the same in-place metadata changes.
	 */
	private static File updateStream(@NonNull Drive s, InputStream content, @NonNull File meta, @Nullable String fileName, @Nullable String description, @Nullable String mimeType) throws IOException {
		// File's metadata
		if (StringUtils.isNotEmpty(fileName))
			meta.setTitle(fileName);
		if (StringUtils.isNotEmpty(description))
			meta.setDescription(description);
		if (StringUtils.isNotEmpty(mimeType))
			meta.setMimeType(mimeType);
		InputStreamContent c = new InputStreamContent(mimeType, content);
		Drive.Files.Update request = s.files().update(meta.getId(), meta, c);
		return request.execute();
	}

	/**
	 * Maps the codes passed to onError to message resources: -1 no account, -2 no authorization,
	 * -3 listing, -4 upload or folder creation, -5 fetching metadata, -6 download, -7 update. Any
	 * other value falls back to errDeployUnknown.
	 */
	public static int errorMessageRes(int code) {
		switch (code) {
			case -1: return R.string.errGDriveNoAccount;
			case -2: return R.string.errGDriveNoAuth;
			case -3: return R.string.errGDriveGetFilesListFail;
			case -4: return R.string.errGDriveUploadFail;
			case -5: return R.string.errGDriveFileMetaFail;
			case -6: return R.string.errGDriveFileDownloadFail;
			case -7: return R.string.errGDriveUpdateFail;
		}
		return R.string.errDeployUnknown;
	}

	/**
	 * Points the credential at the account, builds the Drive client with the Android HTTP
	 * transport and Gson, and saves the name with a synchronous commit so that loadSelectedAccount
	 * finds it next time.
	 */
	private void setAccount(String accountName) {
		credential.setSelectedAccountName(accountName);
		prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
		Drive.Builder builder = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential);
		// The setting "gdrive_server" (a root URL ending in "/") points the client at a server on this machine.
		String server = prefs.getString("gdrive_server", null);
		// A null setting keeps the client's default root URL.
		drive = (server != null ? builder.setRootUrl(server) : builder).build();
		prefs.edit().putString("gdrive_account_name", accountName).commit();
	}

	/**
	 * Starts AuthActivity from the application context, which requires FLAG_ACTIVITY_NEW_TASK; the
	 * wrapped intent and the request code travel as the extras "intent" and "request_code".
	 */
	private void launchAuth(Intent intent, int requestCode) {
		Context c = AppContext.getContext();
		Intent i = new Intent(c, AuthActivity.class);
		i.putExtra("request_code", requestCode);
		i.putExtra("intent", intent);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(i);
	}

	/**
	 * Builds the client only for an OK result that carries a non-empty account name, but it always
	 * signals, so the blocked handler thread resumes after a cancel too.
	 */
	void onAuthResult(int resultCode, @Nullable Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			if (StringUtils.isNotEmpty(accountName))
				setAccount(accountName);
		}
		lock.lock();
		condition.signal();
		lock.unlock();
	}

	/**
	 * Wakes the handler thread without touching the account or the credential, so the pending
	 * request carries on with whatever state it already has.
	 */
	void releaseWaiter() {
		lock.lock();
		condition.signal();
		lock.unlock();
	}

	/**
	 * Message codes that handleMessage switches on; each of the six must be distinct.
	 */
	private static final int UPLOAD_FILE = 2;
	private static final int UPDATE_FILE = 4;
	private static final int LIST_FILES_BY_NAME = 6;
	private static final int CREATE_FOLDER = 5;
	private static final int LIST_FILES = 1;
	private static final int DOWNLOAD_FILE = 3;
	/**
	 * Request codes passed to AuthActivity; they are separate from the message codes even where
	 * the values overlap.
	 */
	public static final int REQUEST_AUTHORIZATION = 2;
	public static final int REQUEST_ACCOUNT_PICKER = 1;
	/**
	 * Fetches the metadata by id, giving -5 on failure. It then opens the content, giving -6 on
	 * failure, and hands the open stream to the listener.
	 */
	private void handleDownloadRequest( @NonNull DownloadTask task) {
		task.notifyStarted();
		if (!ensureService()) {
			task.notifyError(-1);
			return;
		}
		if (!tryAuthorize()) {
			task.notifyError(-2);
			return;
		}
		task.notifyFinished();
		File f;
		try {
			f = drive.files().get(task.fileId).execute();
		} catch (IOException e) {
			task.notifyError(-5);
			return;
		}
		try {
			task.deliverContent(openDownload(drive, f));
		} catch (IOException ioe) {
			task.notifyError(-6);
		}
	}

	/**
	 * Delivers the full listing of files the client can see, or -3 if any page fails.
	 */
	private void handleListRequest(@NonNull ListTask task) {
		task.notifyStarted(); // switch to main thread and call callback
		if (!ensureService()) {
			task.notifyError(-1);
			return;
		}
		if (!tryAuthorize()) {
			task.notifyError(-2);
			return;
		}
		task.notifyFinished();
		try {
			task.deliverList(listAllFiles(drive));
		} catch (IOException ignored) {
			task.notifyError(-3);
		}
	}

	/**
	 * Same flow as handleListRequest; the task name reaches the listener only through onSelected.
	 */
	private void handleNamedListRequest(@NonNull NamedListTask task) {
		task.notifyStarted(); // switch to main thread and call callback
		if (!ensureService()) {
			task.notifyError(-1);
			return;
		}
		if (!tryAuthorize()) {
			task.notifyError(-2);
			return;
		}
		task.notifyFinished();
		try {
			task.deliverList(listAllFiles(drive));
		} catch (IOException ignored) {
			task.notifyError(-3);
		}
	}

	/**
	 * Unlike the other handlers, this one posts onFinished after the Drive call, so here it
	 * follows onComplete or onError.
	 */
	private void handleFolderCreate(@NonNull UploadTask task) {
		task.notifyStarted();
		if (!ensureService()) {
			task.notifyError(-1);
			return;
		}
		if (!tryAuthorize()) {
			task.notifyError(-2);
			return;
		}
		try {
			// task.mimeType holds the parent id passed to requestCreateFolder.
			File f = createFolder(drive, task.name, null, task.mimeType);
			if (f != null)
				task.deliverFile(f);
			else
				task.notifyError(-4);
		} catch (IOException ignored) {
			task.notifyError(-4);
		}
		task.notifyFinished();
	}

	/**
	 * Looks up the current metadata by the id held in task.name, giving -5 on failure. It then
	 * replaces the content from the stream or the local file, giving -7 on failure.
	 */
	private void handleUpdateRequest(@NonNull UpdateTask task) {
		task.notifyStarted(); // switch to main thread and call callback
		if (!ensureService()) {
			task.notifyError(-1);
			return;
		}
		if (!tryAuthorize()) {
			task.notifyError(-2);
			return;
		}
		task.notifyFinished();
		File f;
		try {
			f = drive.files().get(task.name).execute();
		} catch (IOException e) {
			task.notifyError(-5);
			return;
		}
		try {
			f = task.content != null
					? updateStream(drive, task.content, f, null, task.mimeType, null)
					: updateFile(drive, task.file, f, null, task.mimeType, null);
			if (f != null)
				task.deliverFile(f);
			else
				task.notifyError(-7);
		} catch (IOException e) {
			task.notifyError(-7);
		}
	}

	/**
	 * A non-null driveName selects the named listing, whose start callback reports that name; null
	 * selects the plain listing.
	 */
	public void requestFileList(String driveName, FileListListener fileListListener) {
		if (driveName != null)
			handler.obtainMessage(LIST_FILES_BY_NAME, new NamedListTask(driveName, fileListListener)).sendToTarget();
		else handler.obtainMessage(LIST_FILES, new ListTask(fileListListener)).sendToTarget();
	}

	/**
	 * Queues folder creation; the parent id travels in the task's mimeType field.
	 */
	public void requestCreateFolder(String folderName, String parentId, UploadListener uListener) {
		handler.obtainMessage(CREATE_FOLDER, new UploadTask(folderName, parentId, uListener)).sendToTarget();
	}

	/**
	 * Queues an upload. The stream is read later on the handler thread, so the caller must keep it
	 * open until onComplete or onError.
	 */
	public void requestUpload(InputStream content, String fileName, String parentId, UploadListener uListener) {
		handler.obtainMessage(UPLOAD_FILE, new UploadTask(content, fileName, parentId, uListener)).sendToTarget();
	}

	/**
	 * Arguments map by position onto UpdateTask(stream, fileId, mimeType, listener): fileName
	 * becomes the id that is looked up, and fileId becomes the mimeType field.
	 */
	public void requestUpdate(InputStream content, String fileName, String fileId, UpdateListener uListener) {
		handler.obtainMessage(UPDATE_FILE, new UpdateTask(content, fileName, fileId, uListener)).sendToTarget();
	}

	private static class InstanceHolder {
		static final GDriveSync instance = new GDriveSync();
	}

	/**
	 * Download callbacks; each is posted through InstanceFactory.post and skipped when no listener
	 * is set.
	 */
	private class DownloadTask {
		DownloadListener listener;
		String fileId;

		public void deliverContent(InputStream contentStream) {
			if (listener != null) InstanceFactory.post(new Runnable() {
				@Override public void run() {
					listener.onComplete(fileId, contentStream);
				}
			});
		}

		public void notifyFinished() {
			if (listener != null) InstanceFactory.post(new Runnable() {
				@Override public void run() {
					listener.onFinished(fileId);
				}
			});
		}

		public void notifyError(final int code) {
			if (listener != null)
				InstanceFactory.post(new Runnable() {
					@Override public void run() {
						listener.onError(fileId, code);
					}
				});
		}

		public void notifyStarted() {
			if (listener != null) InstanceFactory.post(new Runnable() {
				@Override public void run() {
					listener.onStarted(fileId);
				}
			});
		}
	}

	/**
	 * Holds an update request; name holds the Drive file id that handleUpdateRequest looks up.
	 */
	private class UpdateTask {
		final UpdateListener listener;
		final java.io.File file;
		final String name;
		final InputStream content;
		final String mimeType;

		public void deliverFile(final File f) {
			if (listener != null)
				InstanceFactory.post(new Runnable() {
					@Override public void run() {
						listener.onComplete(name, f);
					}
				});
		}

		public void notifyFinished() {
			if (listener != null) InstanceFactory.post(new Runnable() {
				@Override public void run() {
					listener.onFinished(name);
				}
			});
		}

		public void notifyError(final int code) {
			if (listener != null)
				InstanceFactory.post(new Runnable() {
					@Override public void run() {
						listener.onError(name, code);
					}
				});
		}

		public void notifyStarted() {
			if (listener != null) InstanceFactory.post(new Runnable() {
				@Override public void run() {
					listener.onStarted(name);
				}
			});
		}

		/**
		 * handleUpdateRequest uses content_stream when it is non-null, otherwise content_file.
		 */
		protected UpdateTask(java.io.File content_file, InputStream content_stream, String fileId, String mimeType, UpdateListener listener) {
			this.listener = listener;
			file = content_file;
			name = fileId;
			this.content = content_stream;
			this.mimeType = mimeType;
		}

		public UpdateTask(InputStream content_stream, String fileId, String mimeType, UpdateListener listener) {
			this(null, content_stream, fileId, mimeType, listener);
		}
	}

	/**
	 * Shared by uploads and folder creation; a folder task has neither a file nor content.
	 */
	private class UploadTask {
		final UploadListener listener;
		final java.io.File file;
		final String name;
		final InputStream content;
		final String mimeType;

		public void deliverFile(final File f) {
			if (listener != null)
				InstanceFactory.post(new Runnable() {
					@Override public void run() {
						listener.onComplete(name, f);
					}
				});
		}

		public void notifyFinished() {
			if (listener != null) InstanceFactory.post(new Runnable() {
				@Override public void run() {
					listener.onFinished(name);
				}
			});
		}

		public void notifyError(final int code) {
			if (listener != null)
				InstanceFactory.post(new Runnable() {
					@Override public void run() {
						listener.onError(name, code);
					}
				});
		}

		public void notifyStarted() {
			if (listener != null) InstanceFactory.post(new Runnable() {
				@Override public void run() {
					listener.onStarted(name);
				}
			});
		}

		protected UploadTask(java.io.File content_file, InputStream content_stream, String fileName, String parentId, UploadListener listener) {
			this.listener = listener;
			file = content_file;
			name = fileName;
			content = content_stream;
			// The parent id is stored in mimeType, and the handlers read it back from there as the
			// parent.
			mimeType = parentId;
		}

		public UploadTask(String folderName, String parentId, UploadListener uListener) {
			this(null, null, folderName, parentId, uListener);
		}

		public UploadTask(InputStream content_stream, String fileName, String parentId, UploadListener listener) {
			this(null, content_stream, fileName, parentId, listener);
		}
	}

	private class NamedListTask {
		FileListListener callback;
		final String name;

		public NamedListTask(String searchName, FileListListener callback) {
			this.callback = callback;
			name = searchName;
		}

		public void deliverList(final List<File> files) {
			if (callback != null)
				InstanceFactory.post(new Runnable() {
					@Override public void run() {
						callback.onListed(files);
					}
				});
		}

		/**
		 * Reports authorization success through the listener's onStarted.
		 */
		public void notifyFinished() {
			if (callback != null)
				InstanceFactory.post(new Runnable() {
					@Override public void run() {
						callback.onStarted();
					}
				});
		}

		public void notifyError(final int code) {
			if (callback != null)
				InstanceFactory.post(new Runnable() {
					@Override public void run() {
						callback.onError(code);
					}
				});
		}

		/**
		 * Reports the requested name through onSelected as the job starts.
		 */
		public void notifyStarted() {
			if (callback != null)
				InstanceFactory.post(new Runnable() {
					@Override public void run() {
						callback.onSelected(name);
					}
				});
		}
	}

	/**
	 * Unnamed listing; its start callback passes an empty name to onSelected.
	 */
	private class ListTask {
		FileListListener callback;

		public ListTask(FileListListener callback) {
			this.callback = callback;
		}

		public void deliverList(final List<File> files) {
			if (callback != null)
				InstanceFactory.post(new Runnable() {
					@Override public void run() {
						callback.onListed(files);
					}
				});
		}

		public void notifyFinished() {
			if (callback != null)
				InstanceFactory.post(new Runnable() {
					@Override public void run() {
						callback.onStarted();
					}
				});
		}

		public void notifyError(final int code) {
			if (callback != null)
				InstanceFactory.post(new Runnable() {
					@Override public void run() {
						callback.onError(code);
					}
				});
		}

		public void notifyStarted() {
			if (callback != null)
				InstanceFactory.post(new Runnable() {
					@Override public void run() {
						callback.onSelected("");
					}
				});
		}
	}

	/**
	 * Each callback receives the value held in UpdateTask.name.
	 */
	public interface UpdateListener {
		void onStarted(String fName);

		void onError(String fName, int errCode);

		void onComplete(String fName, File file);

		void onFinished(String fName);
	}

	public interface UploadListener {
		void onStarted(String fName);

		void onError(String fName, int errCode);

		void onComplete(String fName, File file);

		void onFinished(String fName);
	}

	public interface DownloadListener {
		void onStarted(String fileId);

		void onError(String fileId, int errCode);

		void onComplete(String fileId, InputStream contentStream);

		void onFinished(String fileId);
	}

	/**
	 * For a listing, onSelected comes first, onStarted follows once authorized, then onListed or
	 * onError.
	 */
	public interface FileListListener {
		void onStarted();

		void onListed(List<File> files);

		void onSelected(String name);

		void onError(int errorCode);
	}

}
