package fennevio.apps.undelete.util.ads.core.utils;

import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.jetbrains.annotations.NotNull;

/** Used to centralize checking for running on the main/UI thread. */
public final class MainThreadChecker
{
	// The singleton instance.
	@NotNull
	public static final MainThreadChecker instance = new MainThreadChecker();

	// For logging...
	private static final Logger logger = LoggerFactory.getLogger(MainThreadChecker.class);

	private MainThreadChecker()
	{
	}

	public
		void ensureUiThread()
	{
		Looper looper = Looper.getMainLooper();
		// Compares the current thread with the main looper's thread. A mismatch is only logged,
		// and execution continues.
		if (!looper.getThread().equals( Thread.currentThread()))
		{
			logger.error("ensureUiThread(): Failed!");
		}
	}
}
