package fennevio.apps.undelete.ui.fragments.restore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.sqlite.Record;
import fennevio.apps.undelete.storage.sqlite.messages.MessageStorage;
import fennevio.apps.undelete.storage.svc.remote.RemoteCursor;
import fennevio.apps.undelete.storage.svc.remote.RemoteDatabase;
import fennevio.apps.undelete.storage.svc.remote.RemoteFile;
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;
import fennevio.apps.undelete.storage.svc.remote.RemoteStreamsKt;
import fennevio.apps.undelete.ui.base.JobFragment;
import fennevio.apps.undelete.ui.base.UndeleteException;
import fennevio.apps.undelete.util.AnalyzerProvider;
import fennevio.apps.undelete.util.AppStorage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.log.TinyLogger;
import tiny.lib.phone.format.ContactNameLookup;

public abstract class BaseRestoreSupportFragment extends JobFragment {
	@Nullable
	private RemoteFileSystem fileSystem;
	/**
	 * Both sets compare records with this comparator, so two records it ranks equal count as
	 * duplicates even when equals() differs. It runs during base construction, before any subclass
	 * field is set, so an override must not read subclass fields.
	 */
	private final TreeSet<Record> knownCells = new TreeSet<>(cellComparator());
	private final TreeSet<Record> selectedCells = new TreeSet<>(cellComparator());

	/**
	 * Adds a cell only when neither set already holds an equal record. It returns true and calls
	 * onCellAdded only in that case; a duplicate returns false and triggers no callback.
	 */
	protected boolean tryAddCell(@NotNull Record cell) {
		Intrinsics.checkNotNullParameter(cell, "cell");
		var _result = !this.knownCells.contains(cell) && !this.selectedCells.contains(cell);
		if (_result) {
			this.selectedCells.add(cell);
			this.onCellAdded(cell);
		}

		return _result;
	}

	@NotNull
	protected final AnalyzerProvider getUtil() {
		return (AnalyzerProvider) this.utilLazy.getValue();
	}

	/**
	 * The saved state takes precedence over the fragment arguments. A missing key reads as false.
	 */
	protected final boolean isAppResolved(@Nullable Bundle savedInstanceState) {
		return (savedInstanceState != null ? savedInstanceState : this.requireArguments()).getBoolean("app_resolved");
	}

	protected final void setFileSystem(@Nullable RemoteFileSystem fileSystem) {
		this.fileSystem = fileSystem;
	}

	/**
	 * Checks the saved state first and falls back to the arguments. The arguments must carry the
	 * package info, or the null check throws.
	 */
	@NotNull
	protected final PackageInfo getPackageInfo(@Nullable Bundle savedInstanceState) {
		PackageInfo packageInfo;
		if (savedInstanceState != null) {
			if ((packageInfo = savedInstanceState.getParcelable("app_package_info")) != null) {
				return packageInfo;
			}
		}

		packageInfo = this.requireArguments().getParcelable("app_package_info");
		Intrinsics.checkNotNull(packageInfo);

		Intrinsics.checkNotNullExpressionValue(packageInfo, "requireArguments().getPa\u2026XTRA_PACKAGE_INFO\n    )!!");
		return packageInfo;
	}

	/**
	 * With a resolved app the app's own database is scanned. Otherwise a deep scan starts with a
	 * null volume list.
	 */
	protected void loadState(@Nullable Bundle savedInstanceState) {
		if (this.isAppResolved(savedInstanceState)) {
			this.runScan(savedInstanceState, true);
		} else {
			this.startJob(runDeepScan$default(this, null, 1, null));
		}

	}

	@Nullable
	protected final RemoteFileSystem getFileSystem() {
		return this.fileSystem;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
		Intrinsics.checkNotNullParameter(menu, "menu");
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		super.onCreateOptionsMenu(menu, inflater);
		AppCompatActivity activity = this.getJobActivity();
		if (activity != null) {
			ActionBar actionBar = activity.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setSubtitle(this.getAppName((Bundle) null));
			}
		}

	}

	/**
	 * A close failure is only logged, so super.onDestroy() always runs.
	 */
	@Override
	public void onDestroy() {
		try {
			RemoteFileSystem fileSystem = this.fileSystem;
			if (fileSystem != null) {
				fileSystem.close();
			}
		} catch (Exception e) {
			LogExtensions.logDebugSelf(this, "Error", e);
		}

		super.onDestroy();
	}

	protected abstract void onCellAdded(@NotNull Record cell);

	@NotNull
	protected final TreeSet<Record> getKnownCells() {
		return this.knownCells;
	}

	@NotNull
	protected final AtomicInteger getProgressCounter() {
		return this.progressCounter;
	}

	@NotNull
	protected final AtomicLong getIdCounter() {
		return this.idCounter;
	}

	@NotNull
	protected final TreeSet<Record> getSelectedCells() {
		return this.selectedCells;
	}

	@NotNull
	protected File getDatabaseFile(@NotNull String databaseName, @Nullable Bundle savedInstanceState) throws RemoteException {
		Intrinsics.checkNotNullParameter(databaseName, "databaseName");
		// For example, a dataDir of /data/data/x with the name "a.db" gives
		// /data/data/x/databases/a.db.
		return new File(this.getPackageInfo(savedInstanceState).applicationInfo.dataDir + "/databases/" + databaseName);
	}

	@NotNull
	protected abstract String getDatabaseName();

	@NotNull
	protected abstract Cursor queryCursor(@NotNull SQLiteDatabase database);

	@NotNull
	protected abstract List<Record> parseCells(@NotNull Cursor cursor);

	@NotNull
	protected abstract List<Record> parseCells(@NotNull RemoteCursor cursor) throws RemoteException;

	@NotNull
	protected abstract MessageStorage openDb(@NotNull File file) throws IOException;

	@NotNull
	protected abstract RemoteCursor openVolumeSession(@NotNull RemoteDatabase database) throws RemoteException;

	@NotNull
	protected abstract MessageStorage createStorage(@NotNull RemoteDatabase database) throws RemoteException;

	@NotNull
	protected abstract Comparator<Record> cellComparator();

	@NotNull
	protected abstract FileType[] getFileTypes();

	protected abstract void refreshView();

	/**
	 * Same lookup order as getPackageInfo: saved state first, then the required argument.
	 */
	@NotNull
	protected final String getAppName(@Nullable Bundle savedInstanceState) {
		String appName;
		if (savedInstanceState != null) {
			appName = savedInstanceState.getString("app_name");
			if (appName != null) {
				return appName;
			}
		}

		appName = this.requireArguments().getString("app_name");
		Intrinsics.checkNotNull(appName);

		Intrinsics.checkNotNullExpressionValue(appName, "requireArguments().getSt\u2026 C.EXTRA_APP_NAME\n    )!!");
		return appName;
	}

	/**
	 * Falls back to the raw number when formatting throws, returns null or returns an empty
	 * string.
	 */
	@NotNull
	protected String formatPhoneNumber(@NotNull String number) {
		Intrinsics.checkNotNullParameter(number, "number");

		try {
			Locale locale = Locale.getDefault();
			Intrinsics.checkNotNullExpressionValue(locale, "Locale.getDefault()");
			String formatted = PhoneNumberUtils.formatNumber(number, locale.getCountry());
			if (formatted != null && formatted.length() > 0) {
				return formatted;
			}
		} catch (Exception ignored) {
			// fall back to the raw number
		}

		return number;
	}

	/**
	 * Prefers a contact match for the number, then the locale formatted number, then the raw number.
	 */
	@NotNull
	protected String resolvePhoneNumber(@NotNull String number) {
		Intrinsics.checkNotNullParameter(number, "number");

		try {
			String contact = ContactNameLookup.getContactName(number);
			if (contact != null && contact.length() > 0) {
				return contact;
			}
		} catch (Exception ignored) {
			// try formatting instead
		}

		try {
			Locale locale = Locale.getDefault();
			Intrinsics.checkNotNullExpressionValue(locale, "Locale.getDefault()");
			String formatted = PhoneNumberUtils.formatNumber(number, locale.getCountry());
			if (formatted != null && formatted.length() > 0) {
				return formatted;
			}
		} catch (Exception ignored) {
			// fall back to the raw number
		}

		return number;
	}

	@NotNull
	protected File getCopiedDatabase(@Nullable Bundle savedInstanceState) throws RemoteException, IOException {
		return this.copyDatabase(this.getDatabaseName(), savedInstanceState);
	}

	/**
	 * Copies the database into filesDir/cnt under the same name. The main file must exist. The
	 * -shm and -wal companions are copied only when present, because in WAL mode SQLite keeps
	 * recent changes in -wal. Without them the copy can miss data.
	 */
	@NotNull
	protected File copyDatabase(@NotNull String databaseName, @Nullable Bundle savedInstanceState) throws RemoteException, IOException {
		Intrinsics.checkNotNullParameter(databaseName, "databaseName");
		Context context = this.requireContext();
		Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
		File filesDir = context.getFilesDir();
		File targetDir = new File(filesDir, "cnt");
		// The result of mkdirs is ignored. An existing directory is fine, and a failure surfaces
		// later when the copy or the readability check fails.
		targetDir.mkdirs();
		File targetFile = new File(targetDir.getAbsolutePath(), databaseName);
		String sourcePath = this.getDatabaseFile(databaseName, savedInstanceState).getAbsolutePath();
		Intrinsics.checkNotNullExpressionValue(sourcePath, "dataDb");
		this.copyFile(sourcePath, targetFile, false);
		this.copyFile(sourcePath + "-shm", new File(targetFile.getAbsolutePath() + "-shm"), true);
		this.copyFile(sourcePath + "-wal", new File(targetFile.getAbsolutePath() + "-wal"), true);
		// A copy that ends up missing or unreadable becomes an UndeleteException naming the app,
		// instead of being returned.
		if (targetFile.exists() && targetFile.canRead()) {
			if (TinyLogger.debugEnabled) {
				LogExtensions.logDebugSelf(this, "Copied db from " + sourcePath + " to " + targetFile, (Throwable) null);
			}

			return targetFile;
		} else {
			String message = this.getString(R.string.restore_copy_failed, this.getAppName(savedInstanceState));
			Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.error\u2026ment(savedInstanceState))");
			throw new UndeleteException(message, false, 2, null);
		}
	}

	/**
	 * Copies a file through the remote file system; with {@code checkes} set, a missing source is skipped.
	 */
	private final void copyFile(String fromPath, File toFile, boolean checkes) throws RemoteException, IOException {
		if (checkes) {
			RemoteFile remoteFile = AppStorage.Companion.getInstance().getSource().getFile2(fromPath);
			boolean exists = remoteFile.exists();
			// The remote binder is closed right after the existence check, whether or not the file
			// exists.
			remoteFile.asBinder().close();
			if (!exists) {
				return;
			}
		}

		LogExtensions.logDebugSelf(this, "Copying " + fromPath + " to " + toFile.getAbsolutePath() + "...", null, 2, null);

		InputStream input = RemoteStreamsKt.asInputStream(AppStorage.Companion.getInstance().getSource().getInfo(fromPath));
		Throwable inputError = null;

		try {
			OutputStream fileOutput = new FileOutputStream(toFile);
			BufferedOutputStream output;
			if (fileOutput instanceof BufferedOutputStream) {
				output = (BufferedOutputStream) fileOutput;
			} else {
				output = new BufferedOutputStream(fileOutput, 8192);
			}

			Throwable outputError = null;

			try {
				// FileOutputStream truncates any earlier copy at the target. closeFinally closes
				// the output before the input, and any close error is added to the copy error
				// rather than replacing it.
				ByteStreamsKt.copyTo(input, output, 8192);
				output.flush();
			} catch (Throwable e) {
				outputError = e;
				throw e;
			} finally {
				CloseableKt.closeFinally(output, outputError);
			}
		} catch (Throwable e) {
			inputError = e;
			throw e;
		} finally {
			CloseableKt.closeFinally(input, inputError);
		}

	}

	@Nullable
	protected String parsePhoneNumber(@NotNull String number) {
		Intrinsics.checkNotNullParameter(number, "number");

		try {
			String contact = ContactNameLookup.getContactName(number);
			if (contact != null && contact.length() > 0) {
				return contact;
			}
		} catch (Exception ignored) {
			// no contact for this number
		}

		return null;
	}

	@NotNull
	protected SQLiteDatabase openReadOnly(@NotNull File file) {
		Intrinsics.checkNotNullParameter(file, "file");
		// Flag 1 is SQLiteDatabase.OPEN_READONLY, so the copied database is never written.
		SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, 1);
		Intrinsics.checkNotNullExpressionValue(database, "SQLiteDatabase.openDatab\u2026teDatabase.OPEN_READONLY)");
		return database;
	}

	/**
	 * Reference counting keeps a shared file system open until its last user releases it.
	 */
	protected final synchronized void acquireFileSystem(@Nullable RemoteFileSystem fileSystem) {
		// A null file system is ignored. An untracked one starts from zero, so the first acquire
		// stores 1.
		if (fileSystem != null) {
			Map<RemoteFileSystem, Integer> refCounts = this.getRefCounts();
			Integer count = (Integer) this.getRefCounts().get(fileSystem);
			refCounts.put(fileSystem, (count != null ? count : 0) + 1);
		}

	}

	/**
	 * Each release must pair with an acquire. A null argument is ignored.
	 */
	protected final synchronized void releaseFileSystem(@Nullable RemoteFileSystem fileSystem) {
		if (fileSystem != null) {
			Integer count = (Integer) this.getRefCounts().get(fileSystem);
			// An untracked file system counts as one reference, so releasing it closes it at once.
			int remaining = (count != null ? count : 1) - 1;
			if (TinyLogger.debugEnabled) {
				LogExtensions.logDebugSelf(this, "Current ref: " + remaining, (Throwable) null);
			}

			// When the count reaches zero the file system is closed. A close error is logged and
			// not rethrown.
			if (remaining == 0) {
				this.getRefCounts().remove(fileSystem);
				if (TinyLogger.debugEnabled) {
					LogExtensions.logDebugSelf(this, "Closing fs", (Throwable) null);
				}

				try {
					fileSystem.close();
				} catch (Exception e) {
					LogExtensions.logDebugSelf(this, "Error", e);
				}
			} else {
				this.getRefCounts().put(fileSystem, remaining);
			}
		}

	}

	/**
	 * Bit 0 of the mask means volumes was omitted, and it becomes null. A non-null marker is
	 * always rejected.
	 */
	public static Function1 runDeepScan$default(BaseRestoreSupportFragment fragment, List volumes, int mask, Object marker) {
		if (marker != null) {
			throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: runDeepScan");
		} else {
			if ((mask & 1) != 0) {
				volumes = (List) null;
			}

			return fragment.runDeepScan(volumes);
		}
	}

	@NotNull
	protected final Function1<JobFragment.Job, Unit> runDeepScan(@Nullable final List<? extends StorageVolume> volumes) {
		return new ScanJobSetup(this, volumes);
	}

	protected void runScan(@Nullable Bundle savedInstanceState, boolean hasApp) {
		this.startJob(new RestoreJobSetup2(this, hasApp, savedInstanceState));
	}

	/**
	 * Each holder starts as null and is passed to the submitted job by reference rather than by
	 * value.
	 */
	protected void scan(@NotNull ExecutorService executor, @NotNull FileObject file) {
		Intrinsics.checkNotNullParameter(executor, "executor");
		Intrinsics.checkNotNullParameter(file, "file");
		ObjectRef volumes = new ObjectRef<>();
		volumes.element = null;
		ObjectRef fileProvider = new ObjectRef<>();
		fileProvider.element = null;
		ObjectRef fileSystemRef = new ObjectRef<>();
		fileSystemRef.element = null;
		ObjectRef storageRef = new ObjectRef<>();
		storageRef.element = null;
		this.startJob(executor, new RestoreJobSetup(this, fileSystemRef, file, storageRef, volumes, fileProvider));
	}

	private final Map<RemoteFileSystem, Integer> getRefCounts() {
		return (Map) this.refCountsLazy.getValue();
	}

	private final Lazy utilLazy;
	private final AtomicLong idCounter;
	private final AtomicInteger progressCounter;
	private final Lazy refCountsLazy;

	{
		// Both lazies defer their work until first use: the analyzer provider on the first getUtil
		// call, the ref count map on the first acquire or release.
		this.utilLazy = LazyKt.lazy((Function0) ServiceHolder.INSTANCE);
		// Both counters start at 1, not 0.
		this.idCounter = new AtomicLong(1L);
		this.progressCounter = new AtomicInteger(1);
		this.refCountsLazy = LazyKt.lazy((Function0) VolumeCountMapFactory.instance);
	}
}
