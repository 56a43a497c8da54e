/*
 * Reports whether the app is licensed, combining a quick synchronous check with a refresh on a
 * background handler thread. The first getKeyStatus call checks for the "<package>.key" package,
 * or asks a self-license callback, and posts CACHE_REQUEST so the handler recomputes keyStatus.
 * While the status is only FOUND, LICENSED is granted for a grace period. The handler also listens
 * for broadcasts about the key or app package, resets the cache and schedules a refresh. State
 * lives in static volatile fields written from both caller threads and the handler thread.
 */
package tiny.lib.misc.licensing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.context.AppContext;
import tiny.lib.misc.utils.NativeLoader;
import tiny.lib.misc.utils.ResourceRegistry;

public class LicenseHelper {

	public static final int KEY_STATUS_LOCKED = 255;
	public static final int KEY_STATUS_NOT_FOUND = 0;
	public static final int KEY_STATUS_FOUND = 1;
	public static final int KEY_STATUS_LICENSED = 2;

	private static final int CACHE_REQUEST = 0x200;
	/**
	 * How long, in milliseconds, a background result counts as fresh before getKeyStatus posts
	 * another refresh.
	 */
	private static final long USE_CACHED_KEY_FOR = 15 * 1000;
	/**
	 * Grace period in milliseconds during which a FOUND status is still reported as LICENSED.
	 */
	private static final long ALLOW_CACHED_KEY_FOR = 3 * 60 * 1000;

	@Nullable
	private static volatile Boolean licensedCache;
	@NonNull
	private static LicenseMode licenseMode = LicenseMode.KeyLicensed;
	@Nullable
	private static StatusSource selfLicenseCallback = null;

	private static volatile String keyName;
	private static volatile KeyHandler keyHandler;
	private static volatile int keyStatus = KEY_STATUS_NOT_FOUND;
	private static volatile long lastCheckTime = 0;
	private static volatile long firstFailureTime = 0;

	private static void startKeyThread() {
		HandlerThread keyThread = new HandlerThread("key-processing-th");
		keyThread.start();
		keyHandler = new KeyHandler(keyThread.getLooper());
	}

	public synchronized static String getKeyName() {
		if (keyName == null) {
			keyName = AppContext.getContext().getPackageName() + ".key";
		}
		return keyName;
	}

	/**
	 * LICENSED is final, and NOT_FOUND after a finished check returns at once without posting a
	 * refresh.
	 */
	public static int getKeyStatus() {
		if (keyStatus == KEY_STATUS_LICENSED)
			return keyStatus;
		if (keyStatus == KEY_STATUS_NOT_FOUND && lastCheckTime > 0)
			return keyStatus;

		initLicenseUtils();

		// The handler thread is created lazily, on the first call that gets past the early
		// returns.
		if (keyHandler == null)
			startKeyThread();

		// Only before any check has finished is keyStatus seeded synchronously, as FOUND when the
		// key package is present.
		if(lastCheckTime == 0) {
            keyStatus = checkLicensed() ? LicenseHelper.KEY_STATUS_FOUND : LicenseHelper.KEY_STATUS_NOT_FOUND;
        }

		long current = SystemClock.elapsedRealtime();
		// E.g. lastCheckTime 10000 and current 26000: 10000 + 15000 < 26000, so a refresh is
		// posted.
		if (lastCheckTime == 0 || ((lastCheckTime + USE_CACHED_KEY_FOR) < current))
			keyHandler.sendEmptyMessage(CACHE_REQUEST);

		// key found but not verified yet: treat as licensed for a limited time
		if (keyStatus == KEY_STATUS_FOUND) {
			// firstFailureTime is set once and not cleared by resetCache; first FOUND at 5000
			// gives LICENSED until 185000, then NOT_FOUND.
			if (firstFailureTime == 0)
				firstFailureTime = current;
			if (firstFailureTime + ALLOW_CACHED_KEY_FOR > current)
				return KEY_STATUS_LICENSED;
			else
				return KEY_STATUS_NOT_FOUND;
		} else
			return keyStatus;
	}

	/**
	 * E.g. last check at 100000 and now 106000: elapsed 6000, so 9000 remain; with lastCheckTime 0
	 * the elapsed time is large and the result is 0.
	 */
	private static long remainingCacheTime() {
		long elapsed = SystemClock.elapsedRealtime() - lastCheckTime;
		return elapsed > USE_CACHED_KEY_FOR ? 0 : USE_CACHED_KEY_FOR - elapsed;
	}

	private static boolean checkLicensed() {
		// A self-license callback is asked on every call; otherwise the package lookup is memoized
		// in licensedCache until resetCache.
		if (licenseMode == LicenseMode.SelfLicensed && selfLicenseCallback != null)
			return selfLicenseCallback.isSelfLicensed();
		else if (licensedCache != null)
			return licensedCache;
		PackageManager ui = AppContext.getPackageManager();
		try {
			ui.getPackageInfo(getKeyName(), 0);
			licensedCache = true;
		} catch (PackageManager.NameNotFoundException e) {
			licensedCache = false;
		}

		return licensedCache;
	}
	

	public static boolean isLicensed() {
		int status = getKeyStatus();
		// LOCKED is the only status that throws; any other status but LICENSED yields false.
		if (status == KEY_STATUS_LOCKED)
			throw new RuntimeException("Wrong version of the key");
		return status == KEY_STATUS_LICENSED;
	}

	public enum LicenseMode {
		KeyLicensed,
		SelfLicensed
	}

	public interface StatusSource {
		boolean isSelfLicensed();

		int getStatusCode();
	}

	/**
	 * Stand-in for the key verification of the native licence library, which does not ship: it
	 * always refuses.
	 */
	private static int getKeyStatusNative(Context packageContext, String keyName) {
		return KEY_STATUS_NOT_FOUND;
	}

	/**
	 * Resolves each "R.<type>.<name>" into ids, 0 where absent; true when all were found.
	 */
	public static boolean resolveResources(Context ctx, String[] names, int[] ids) {
		boolean all = true;
		for (int i = 0; i < names.length; i++) {
			// Limit 3 keeps further dots in the name: "R.string.app_name" looks up name app_name
			// of type string, and a name with under two dots gets 0.
			String[] parts = names[i].split("\\.", 3);
			ids[i] = parts.length == 3 ? ctx.getResources().getIdentifier(parts[2], parts[1], ctx.getPackageName()) : 0;
			all &= ids[i] != 0;
		}
		return all;
	}

	public static void initLicenseUtils() {
		// A load failure is swallowed, so callers continue with the Java implementations.
		try {
			NativeLoader.load(ResourceRegistry.class);
		} catch (RuntimeException e) {
			// No build of the library ships; its two methods have Java bodies here.
		}
	}

	/**
	 * Runs on the key-processing thread's looper, so every CACHE_REQUEST is computed there.
	 */
	private static class KeyHandler extends Handler {

		@NonNull
		private BroadcastReceiver keyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, @NonNull Intent i) {
				// For package broadcasts the action is replaced by the package from the data URI;
				// custom broadcasts compare their action itself.
				String packageName = i.getAction();
				Uri data = i.getData();
				if (data != null) {
					if (Intent.ACTION_PACKAGE_ADDED.equals(packageName)
							|| Intent.ACTION_PACKAGE_REPLACED.equals(packageName)
							|| Intent.ACTION_PACKAGE_REMOVED.equals(packageName))
						packageName = data.getSchemeSpecificPart();
				}
				if (getKeyName().equals(packageName)
						|| AppContext.getPackageName().equals(packageName)) {
					long remaining = remainingCacheTime();
					resetCache();
					// The remaining freshness is measured before the reset; e.g. 9000 remaining
					// schedules the refresh after 4500 ms, and a stale cache refreshes at once.
					keyHandler.sendEmptyMessageDelayed(CACHE_REQUEST, remaining / 2);
				}
			}
		};

		public KeyHandler(@NonNull Looper looper) {
			super(looper);

			// The key name and app package name serve as action strings, matching the comparison
			// in onReceive.
			IntentFilter filter = new IntentFilter(getKeyName()); // register key broadcast receiver
			filter.addAction(AppContext.getPackageName());
			AppContext.registerReceiver(keyReceiver, filter);

			filter = new IntentFilter(); // react on install/update/remove. Register package broadcast receiver
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataScheme("package");
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			AppContext.registerReceiver(keyReceiver, filter);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			switch (msg.what) {
				case CACHE_REQUEST: {
					// Self-licensed mode uses the callback's status code only when a callback is
					// set; otherwise keyStatus comes from getKeyStatusNative.
					if (licenseMode == LicenseMode.KeyLicensed || selfLicenseCallback == null) {
						keyStatus = getKeyStatusNative(AppContext.getContext(),
                                getKeyName());
					} else {
						keyStatus = selfLicenseCallback.getStatusCode();
					}
					lastCheckTime = SystemClock.elapsedRealtime();
					// Drops queued duplicates, since getKeyStatus may post several requests before
					// one is handled.
					removeMessages(CACHE_REQUEST);
					break;
				}

				default:
					super.handleMessage(msg);
			}
		}
	}

	public static void resetCache() {
		// lastCheckTime 0 makes the next getKeyStatus redo the synchronous check and post a
		// refresh; a null licensedCache forces a fresh package lookup.
		lastCheckTime = 0;
		licensedCache = null;
	}
}
