package fennevio.apps.undelete.util;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Pair;
import android.util.SparseArray;

import androidx.recyclerview.widget.SortedList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;
import fennevio.apps.undelete.storage.svc.remote.RtStorageClient;
import fennevio.apps.undelete.storage.svc.remote.ScanListenerRt;
import fennevio.apps.undelete.ui.base.MessageState;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The scan engine over the root storage service: the device's volumes, the file system opened on
 * one of them, its scans, and the files found, by category, in sorted lists.
 */
public final class FileIndex {

	/** The categories of FileType, each with its own list of found files; 0 lists them all. */
	private static final int[] CATEGORIES = {0, 1, 2, 4, 8, 16, 32};

	public static final FileIndex instance = new FileIndex();

	private final List<StorageVolume> volumes = new ArrayList<>();
	private final List<StorageVolume> externalVolumes = new ArrayList<>();
	private final List<Object> entries = new ArrayList<>();
	private StorageVolume internalVolume;
	private final List<FileObject> found = Collections.synchronizedList(new ArrayList<>());
	/** Found files whose first block their file system still holds: files that are not deleted. */
	private final Set<FileObject> live = ConcurrentHashMap.newKeySet();
	/** Whether the open file system is the generic one, which knows no allocation. */
	private volatile boolean generic;
	private final SparseArray<Pair<SortedList<FileObject>, Category>> categories = new SparseArray<>();
	private final Scanner scanner = new Scanner();
	/** The sorted lists are shown on the main thread, so they change only there. */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile RemoteFileSystem fileSystem;
	private Comparator<FileObject> sorter = (a, b) -> Long.compare(a.getNumber(), b.getNumber());

	private FileIndex() {
		for (int category : CATEGORIES) {
			Category c = new Category();
			categories.put(category, new Pair<>(new SortedList<>(FileObject.class, c), c));
		}
	}

	public RtStorageClient getClient() {
		return RtStorageClient.Companion.getInstance();
	}

	/**
	 * The device's volumes, read from the root service when none are known: the internal one is
	 * mounted at /data, the external ones are FAT (memory cards).
	 */
	public synchronized List<StorageVolume> getVolumes() {
		if (volumes.isEmpty()) {
			externalVolumes.clear();
			internalVolume = null;
			for (StorageVolume v : getClient().getVolumes()) {
				volumes.add(v);
				if ("/data".equals(v.getPath()) && internalVolume == null) {
					v.setIndex(1);
					internalVolume = v;
				} else if (v.isFat()) {
					v.setIndex(2);
					externalVolumes.add(v);
				}
			}
		}
		return volumes;
	}

	public synchronized List<StorageVolume> getExternalVolumes() {
		getVolumes();
		return externalVolumes;
	}

	public synchronized StorageVolume getInternalVolume() {
		getVolumes();
		return internalVolume;
	}

	public List<Object> getEntries() {
		return entries;
	}

	public Scanner getScanner() {
		return scanner;
	}

	/** Opens the volume's file system in the root service, with these analyzers for deep scans. */
	public RemoteFileSystem openFileSystem(StorageVolume volume, boolean generic, String[] analyzers) {
		this.generic = generic;
		fileSystem = getClient().analyze(volume, generic, analyzers);
		return fileSystem;
	}

	public RemoteFileSystem getFileSystem() {
		return fileSystem;
	}

	/**
	 * Scans fs, fast or deep for the given file types; progress runs 0..10000 with a message.
	 */
	public MessageState scan(RemoteFileSystem fs, boolean fast, boolean deep, boolean report, int[] types,
			ArrayList<Object> handlers, Function2<? super Integer, ? super String, Unit> progress) {
		ScanListenerRt.Stub listener = new ScanListenerRt.Stub() {
			@Override
			public void onStatus(int status, String message) {
				lastCallback = System.nanoTime();
				progress.invoke(status, message);
			}

			@Override
			public void onFile(FileObject file) {
				lastCallback = System.nanoTime();
				// A found file comes over the binder without the file system it lies on.
				file.setStorageSource(fs);
				add(file);
				for (Object h : handlers) {
					if (h instanceof Function1) {
						((Function1<FileObject, ?>) h).invoke(file);
					}
				}
			}

			@Override
			public void onFileFound(FileObject file, int cursor, long[] filter, int level) {
				onFile(file);
			}

			@Override
			public void onFileUpdated(FileObject file, int cursor, long[] filter, int level) {
			}

			@Override
			public void onError(int code, String message) {
				scanner.error = message;
			}
		};
		scanner.error = null;
		lastCallback = System.nanoTime();
		try {
			if (fast) {
				fs.performFastScan(listener);
			}
			if (deep) {
				fs.performDeepScan(listener, 0, types);
			}
		} catch (RemoteException e) {
			return new MessageState(false, e.getMessage(), false);
		}
		awaitCallbacks();
		return scanner.error == null ? new MessageState(true, null, false) : new MessageState(false, scanner.error, false);
	}

	/** The callbacks one scan reports to, set by the caller of startScan. */
	public static final class ScanCallback {
		private Function2<? super Integer, ? super String, Unit> progress = (status, message) -> Unit.INSTANCE;
		private Function1<? super FileObject, Unit> fileFound;
		private Function2<? super Integer, ? super String, Unit> error;

		public void onProgress(Function2<? super Integer, ? super String, Unit> progress) {
			this.progress = progress;
		}

		public void onFileFound(Function1<? super FileObject, Unit> fileFound) {
			this.fileFound = fileFound;
		}

		public void onError(Function2<? super Integer, ? super String, Unit> error) {
			this.error = error;
		}
	}

	/** Runs scan with the callbacks that configure sets; returns when the scan has ended. */
	public MessageState startScan(RemoteFileSystem fs, boolean fast, boolean deep, boolean report, int[] types,
			Function1<? super ScanCallback, Unit> configure) {
		ScanCallback callback = new ScanCallback();
		configure.invoke(callback);
		ArrayList<Object> handlers = new ArrayList<>();
		if (callback.fileFound != null) {
			handlers.add(callback.fileFound);
		}
		MessageState result = scan(fs, fast, deep, report, types, handlers, callback.progress);
		if (result.getMessage() != null && callback.error != null) {
			callback.error.invoke(-1, result.getMessage());
		}
		return result;
	}

	private volatile long lastCallback;

	/**
	 * Scan callbacks are one-way calls and may still be on their way when the scan returns: waits
	 * until none has come for QUIET_NS, five seconds at most.
	 */
	private void awaitCallbacks() {
		long deadline = System.nanoTime() + 5_000_000_000L;
		while (System.nanoTime() - lastCallback < QUIET_NS && System.nanoTime() < deadline) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static final long QUIET_NS = 300_000_000L;

	private void add(FileObject file) {
		// A found file's kind is its index among the found files, the key that previews and shares look it up by.
		synchronized (found) {
			file.setFileKind(found.size());
			found.add(file);
		}
		try {
			if (!generic && file.getStorageSource().isBlockAllocated(file.getLocator().translate(0))) {
				live.add(file);
			}
		} catch (RemoteException | IllegalStateException ignored) {
		}
		mainHandler.post(() -> list(file));
	}

	/** Adds a found file to "all" and to its category's list, when it passes the saved filters. */
	private void list(FileObject file) {
		UndeleterSettings settings = UndeleterSettings.instance;
		// Only photos are held to the EXIF rule.
		boolean exif = !settings.isExifOnly() || file.getFileType().category != FileType.JPG.category
				|| file.getAttributes().containsKey(FileType.MetaTag.HAVE_EXIF);
		if (file.getContentSize() <= settings.getSizeLimit() || !exif || (!settings.isHiddenIncluded() && live.contains(file))) {
			return;
		}
		categories.get(0).first.add(file);
		Pair<SortedList<FileObject>, Category> list = categories.get(file.getFileType().category);
		if (list != null) {
			list.first.add(file);
		}
	}

	public List<FileObject> foundFiles() {
		return found;
	}

	public SparseArray<Pair<SortedList<FileObject>, Category>> categories() {
		return categories;
	}

	/** Fills the lists again, after the sort settings or the filters changed. */
	public void runAfterSort() {
		sorter = UndeleterSettings.instance.getFileSorter();
		for (int i = 0; i < categories.size(); i++) {
			categories.valueAt(i).first.clear();
		}
		synchronized (found) {
			for (FileObject file : found) {
				list(file);
			}
		}
	}

	public void clearResults() {
		found.clear();
		live.clear();
		for (int i = 0; i < categories.size(); i++) {
			categories.valueAt(i).first.clear();
		}
	}

	/** The folder a restore writes to: the chosen one, or the backup folder when none was chosen. */
	public String resolvePath(String folder) {
		return folder == null || folder.isEmpty() ? UndeleterSettings.instance.getBackupPath() : folder;
	}

	/** The folder the restore folder chooser opens at, for a file found on volume. */
	public String resolvePath(FileObject file, StorageVolume volume) {
		return UndeleterSettings.instance.getBackupPath();
	}

	/** A chosen folder's path with its links resolved. */
	public String resolveFolderPath(String folder) {
		try {
			return new File(folder).getCanonicalPath();
		} catch (java.io.IOException e) {
			return folder;
		}
	}

	/**
	 * Mounts the found files of fs read-only under the default storage root, where previews and
	 * shares open them.
	 */
	public void mount(RemoteFileSystem fs) throws RemoteException {
		fs.mount("fuse", fennevio.apps.undelete.storage.roots.StorageRoots.getDefaultRoot(), 1, 0, 0);
	}

	/** Stops the running scan. */
	public void abort() {
		scanner.abort();
	}

	public final class Scanner {
		private volatile String error;

		public void abort() {
			RemoteFileSystem fs = fileSystem;
			if (fs != null) {
				try {
					fs.abortDeepScan();
					fs.abortFastScan();
				} catch (RemoteException ignored) {
				}
			}
		}

		public void stop() {
			abort();
			fileSystem = null;
		}
	}

	/** Keeps one category's list sorted, and tells its callback of changes. */
	public final class Category extends SortedList.Callback<FileObject> {
		private Callback callback;

		public void setCallback(Callback callback) {
			this.callback = callback;
		}

		public void reset() {
			callback = null;
		}

		private void changed() {
			Callback c = callback;
			if (c != null) {
				c.onChanged();
			}
		}

		@Override
		public int compare(FileObject a, FileObject b) {
			return sorter.compare(a, b);
		}

		@Override
		public void onChanged(int position, int count) {
			changed();
		}

		@Override
		public boolean areContentsTheSame(FileObject a, FileObject b) {
			return a == b;
		}

		@Override
		public boolean areItemsTheSame(FileObject a, FileObject b) {
			return a == b;
		}

		@Override
		public void onInserted(int position, int count) {
			changed();
		}

		@Override
		public void onRemoved(int position, int count) {
			changed();
		}

		@Override
		public void onMoved(int fromPosition, int toPosition) {
			changed();
		}
	}

	/** Told when a category's list changes. */
	public interface Callback {
		void onChanged();

		static Callback of(kotlin.jvm.functions.Function0<Unit> block) {
			return block::invoke;
		}
	}

	/** The file store of the engine, as the screens name it here. */
	public static final class AppStorage {
		private AppStorage() {
		}

		public static fennevio.apps.undelete.util.AppStorage getInstance() {
			return fennevio.apps.undelete.util.AppStorage.instance;
		}

		/** The engine itself, which resolves restore folders. */
		public static final FileIndex paths = instance;

		public static fennevio.apps.undelete.util.AppStorage current() {
			return getInstance();
		}

		/** The intent extra holding a found file's index. */
		public static String getIndexKey() {
			return fennevio.apps.undelete.util.AppStorage.fileIdExtra;
		}
	}
}
