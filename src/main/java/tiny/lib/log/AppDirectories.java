package tiny.lib.log;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class AppDirectories {

	/**
	 * reads the current process name from /proc/self/cmdline
	 */
	public static String getProcessName() {

		FileInputStream avProcessNumbers = null;

		String processName = null;

		try {

			avProcessNumbers = new FileInputStream("/proc/self/cmdline");
			byte[] buffer = new byte[1024];
			int processNameLength = avProcessNumbers.read(buffer);
			for (int i = 0; i < processNameLength; i++) {
				if (buffer[i] <= 32) {
					processNameLength = i;
					break;
				}
			}
			if (processNameLength > 0) {
				processName = new String(buffer, 0, processNameLength, "US-ASCII");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (avProcessNumbers != null) {
				try {
					avProcessNumbers.close();
				} catch (Throwable ignored) {

				}
			}
		}

		return processName;

	}

	/**
	 * Returns the app's data directory, or null if it cannot be found, is not an existing
	 * directory, or access is denied.
	 */
	public static File getDataDirectory(@Nullable Context ctx) {

		File res = null;

		// if we have context - trying to get its directory
		if (ctx != null) {
			res = ctx.getCacheDir().getParentFile();
		} else {
			// no context at all - try to get directory from the process name

			String processName = getProcessName();
			if (processName != null && processName.length() > 0) {
				// Without a context, the path is built from the process name.
				res = new File("/data/data", processName);
			}
		}

		// if some of the previous methods succeeded - check this directory to exists (is creates by system yet)
		if (res != null) {
			try {
				if (!res.exists() || !res.isDirectory()) {
					res = null;
				}
			} catch (SecurityException ignored) {
				res = null;
			}
		}

		return res;
	}
}
