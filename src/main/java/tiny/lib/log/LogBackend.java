/*
 * Installs, once per process, a default uncaught-exception handler that writes a crash file under
 * cacheDir/logs and hands off to the crash screen, and offers report for errors written to the
 * same place with no screen. init must run before the handler exists or getLogDirectory gives a
 * directory; report uses the context it is given. Each file holds the stack trace, then the
 * TinyLogger entries under a section header.
 */
package tiny.lib.log;

import android.content.Context;
import android.content.Intent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;


/**
 * Crash reporting behind TinyLogger: an uncaught exception is written to a crash file, in the
 * sections CrashReportActivity reads, and that screen is started on it.
 */
final class LogBackend {

	static int maxEntries = 500;

	/**
	 * Matched by exact class in report, so a subclass of an ignored type is still written.
	 */
	private static final Set<Class<?>> ignoredClasses = new HashSet<Class<?>>();

	private static Context context;

	/**
	 * Set by the first init that has a context; later calls only replace the stored application
	 * context.
	 */
	private static Thread.UncaughtExceptionHandler installed;

	private LogBackend() {
	}

	static synchronized void addIgnoredClass(Class<?> c) {
		ignoredClasses.add(c);
	}

	static synchronized void init(Context ctx) {
		if (ctx == null) {
			return;
		}
		context = ctx.getApplicationContext();
		if (installed == null) {
			// Captured before it is replaced, so a crash whose file can't be written still reaches
			// the earlier handler.
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			installed = (thread, t) -> {
				File crashFile = writeReport(context, t, "crash");
				if (crashFile != null) {
					// FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an
					// activity.
					Intent intent = new Intent().setClassName(context, "tiny.lib.log.ui.CrashReportActivity")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra("crash_fatal", true)
							.putExtra("crash_file", crashFile.getAbsolutePath())
							.putExtra("crash_dir", crashFile.getParent());
					// The screen is started before the process is killed.
					context.startActivity(intent);
					android.os.Process.killProcess(android.os.Process.myPid());
				} else if (previous != null) {
					previous.uncaughtException(thread, t);
				}
			};
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
	}

	/**
	 * Records the error in the log directory without showing a screen.
	 */
	static void report(Context ctx, Throwable t, boolean nonFatal) {
		if (ctx != null && !ignoredClasses.contains(t.getClass())) {
			writeReport(ctx, t, "report");
		}
	}

	static File getLogDirectory() {
		// Null until init has stored a context.
		return context == null ? null : new File(context.getCacheDir(), "logs");
	}

	private static File writeReport(Context ctx, Throwable t, String kind) {
		File dir = new File(ctx.getCacheDir(), "logs");
		dir.mkdirs();
		// The name is the kind, a dash and the current time in milliseconds, so two reports of one
		// kind collide only within the same millisecond.
		File file = new File(dir, kind + "-" + System.currentTimeMillis() + ".txt");
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			out.println(TinyLogger.stackTraceToString(t));
			out.println("======Internal log:");
			for (Object entry : TinyLogger.entries.toArray()) {
				out.println(entry);
			}
			out.println("======Logcat log:");
			return file;
		} catch (IOException e) {
			// Null makes the crash handler fall back to the previous handler.
			return null;
		}
	}
}
