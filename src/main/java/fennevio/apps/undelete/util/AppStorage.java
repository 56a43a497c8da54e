package fennevio.apps.undelete.util;

import android.net.Uri;
import android.os.RemoteException;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.GenericFileObject;
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;
import fennevio.apps.undelete.storage.svc.remote.RtStorageClient;
import fennevio.apps.undelete.storage.svc.remote.SaveListenerRt;
import fennevio.apps.undelete.ui.base.ProgressStatusView;

/**
 * The store of the files the scan engine found: restores them out of the scanned volume.
 */
public final class AppStorage {

	public static final AppStorage instance = new AppStorage();
	public static final AppStorage INSTANCE = instance;

	/** The intent extra holding a found file's index. */
	public static final String fileIdExtra = "file_index";

	public static final Companion Companion = new Companion();

	/** Set to the folder restored files were last written to. */
	public static Uri dataVolume;

	private final java.util.concurrent.ExecutorService queue = java.util.concurrent.Executors.newSingleThreadExecutor();

	private AppStorage() {
	}

	/** The shared storage of the device, where restored files are looked for. */
	public static Uri getDefaultSDCardPath() {
		return Uri.fromFile(android.os.Environment.getExternalStorageDirectory());
	}

	/** The root storage client. */
	public RtStorageClient getSource() {
		return FileIndex.instance.getClient();
	}

	public RtStorageClient getStorageProvider() {
		return getSource();
	}

	/** Runs a task after those queued before it, one at a time. */
	public void enqueue(kotlin.jvm.functions.Function0<kotlin.Unit> task) {
		queue.execute(task::invoke);
	}

	public static final class Companion {
		public AppStorage getDefault() {
			return instance;
		}

		public AppStorage getInstance() {
			return instance;
		}
	}

	private final Cache cache = new Cache();

	/** What the app-data screens leave behind between visits. */
	public Cache getCache() {
		return cache;
	}

	public static final class Cache {
		private final AppDatabase appDatabase = new AppDatabase();
		private final java.util.List<Object> apps = new java.util.ArrayList<>();
		private final java.util.List<FileObject> files = new java.util.ArrayList<>();
		private final java.util.List<Object> entries = new java.util.ArrayList<>();

		public AppDatabase getAppDatabase() {
			return appDatabase;
		}

		public java.util.List<Object> getApps() {
			return apps;
		}

		public java.util.List<FileObject> getFiles() {
			return files;
		}

		public java.util.List<Object> getEntries() {
			return entries;
		}
	}

	/** The local copies of app databases, which the restore screens make in filesDir/cnt. */
	public static final class AppDatabase {
		public void reset() {
			File[] copies = new File(app.context.AppContext.getContext().getFilesDir(), "cnt").listFiles();
			if (copies != null) {
				for (File copy : copies) {
					copy.delete();
				}
			}
		}
	}

	/** The found files, in the order they were found. */
	public java.util.List<FileObject> getFiles() {
		return FileIndex.instance.foundFiles();
	}

	/** The file at an index of the found files. */
	public FileObject getFileAt(int index) {
		return getFiles().get(index);
	}

	/**
	 * Writes a found file to target through the file system it was found on. The copy stops, and
	 * null is returned, once abort is set.
	 */
	public Uri restore(FileObject file, File target, AtomicBoolean abort, ProgressStatusView progress) throws RemoteException {
		if (abort.get()) {
			return null;
		}
		// An empty target (API 30 and above choose no folder) is the file in the backup folder.
		if (target.getPath().isEmpty()) {
			target = new File(FileIndex.instance.resolvePath(""), file.getFileName());
			target.getParentFile().mkdirs();
		}
		dataVolume = Uri.fromFile(target.getAbsoluteFile().getParentFile());
		if (file instanceof GenericFileObject) {
			// Found by the no-root image scan inside an ordinary file: its bytes are read from there.
			GenericFileObject found = (GenericFileObject) file;
			try (java.io.RandomAccessFile in = new java.io.RandomAccessFile(found.getFile(), "r");
					java.io.FileOutputStream out = new java.io.FileOutputStream(target)) {
				byte[] bytes = new byte[64 * 1024];
				in.seek(found.getSize2());
				long left = found.getContentSize();
				while (left > 0 && !abort.get()) {
					int n = in.read(bytes, 0, (int) Math.min(bytes.length, left));
					if (n < 0) {
						throw new java.io.EOFException();
					}
					out.write(bytes, 0, n);
					left -= n;
				}
			} catch (java.io.IOException e) {
				return null;
			}
			if (abort.get()) {
				target.delete();
				return null;
			}
			return Uri.fromFile(target);
		}
		RemoteFileSystem fs = file.getStorageSource() != null ? file.getStorageSource() : FileIndex.instance.getFileSystem();
		final long size = file.getContentSize();
		boolean saved = fs.saveFile(file, target.getAbsolutePath(), new SaveListenerRt.Stub() {
			@Override
			public boolean onProgress(long bytesSaved) {
				if (progress != null && size > 0) {
					progress.updateProgress((int) (bytesSaved * 10000 / size), false);
				}
				return !abort.get();
			}
		});
		if (saved && abort.get()) {
			target.delete();
		}
		return saved && !abort.get() ? Uri.fromFile(target) : null;
	}
}
