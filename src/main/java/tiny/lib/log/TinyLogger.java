/*
 * Static logging facade over android.util.Log with a changeable tag and a numeric level, where 10
 * is error, 20 warn and 50 debug. Most methods check logLevel, format the message, write it to
 * Log, and may also add it to a bounded in-memory list of LogEntry records that is shared under
 * one lock. Throwables are written either as chunked logcat output or as one string that includes
 * every cause. The tag stays "TinyLogDefault" and the level stays 50 until init runs and applies
 * the overrides stored in app preferences.
 */
package tiny.lib.log;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatConversionException;
import java.util.LinkedList;

import tiny.lib.misc.utils.AppPreferences;

public final class TinyLogger {

	/**
	 * Guards both the entries list and the assignment of appContext in init.
	 */
	private static final Object lock = new Object();

	public static String tag = "TinyLogDefault";

	/**
	 * Buffered records, oldest first; addEntry trims the list to LogBackend.maxEntries.
	 */
	static LinkedList<LogEntry> entries = new LinkedList<LogEntry>();

	private static Context appContext;

	private static int logLevel;

	/**
	 * Only the methods that test this flag make buffering optional; the Throwable variants, error2
	 * and error(String, String, Object...) buffer regardless of it.
	 */
	private static boolean bufferEnabled = false;

	private static String messageSeparator = ": ";

	/**
	 * setLevel derives these from logLevel; info tests debugEnabled, while the other methods
	 * compare logLevel directly.
	 */
	public static boolean debugEnabled, warnEnabled, errorEnabled;

	static {
		// Starts at 50, so all three flags are true before init or any override.
		setLevel(50);
	}

	public static void addIgnoredClass(@NonNull Class<?> m) {
		LogBackend.addIgnoredClass(m);
	}

	public interface LogFileCollector {

		boolean isEnabled();

		File[] collectLogFiles(File logDir, BufferedWriter w);

	}

	static class LoggerException extends Exception {

	}

	static void reportThrowable(Throwable e, boolean rethrow) {
	}

	/**
	 * If src holds '%', aTag becomes the first format argument, ahead of args: ("load %s from %s",
	 * "cfg", ["disk"]) gives "load cfg from disk". Otherwise aTag is the format string and is
	 * appended after the separator: ("load failed", "id=%d", [5]) gives "load failed: id=5".
	 */
	private static String formatMessage(String src, String aTag, Object... args) {

		String res;

		try {
			if (src != null && src.contains("%")) {
				if (args != null && args.length > 0) {
					Object[] nArgs = new Object[args.length + 1];
					System.arraycopy(args, 0, nArgs, 1, args.length);
					nArgs[0] = aTag;
					res = String.format(src, nArgs);
				} else
					res = String.format(src, aTag);
			} else {
				res = src + messageSeparator + String.format(aTag, args);
			}
		} catch (IllegalFormatConversionException e) {
			// Only IllegalFormatConversionException is caught; other format errors, such as a
			// missing argument, reach the caller.
			res = "Format exception with message '" + e.getMessage() + "'" + " while formating ('" + src + "', '" + aTag + "', " + (args != null ? Arrays.toString(args) : "null") + ")";
		}

		return res;
	}

	/**
	 * Writes at Log.i but buffers at level 50, and it is gated by debugEnabled, so it is silent at
	 * any level below 50.
	 */
	public static void info(String message, Object... args) {
		if (!debugEnabled) {
			return;
		}
		message = String.format(message, args);
		Log.i(tag, message);

		if (bufferEnabled) {
			addEntry(50, message);
		}
	}

	public static void warn(String message, Object... args) {
		if (logLevel < 20) {
			return;
		}
		message = String.format(message, args);
		Log.w(tag, message);

		if (bufferEnabled) {
			addEntry(20, message);
		}

	}

	/**
	 * Has no level check and no buffering; a null message or a formatting failure is replaced by
	 * fixed text, and the result goes to LogBackend.report wrapped in an AssertionError.
	 */
	public static void error(String message, Object... args) {
		String m;
		if (message != null) {
			try {
				m = String.format(message, args);
			} catch (Throwable t) {
				m = "exception during formatting message: " + t.getMessage();
			}
		} else {
			m = "emptyMessage";
		}

		Log.e(tag, m);

		LogBackend.report(appContext, new AssertionError(m), true);
	}

	public static void warn(String message, String s, Object... args) {
		if (logLevel < 20) {
			return;
		}

		message = formatMessage(message, s, args);
		Log.w(tag, message);

		if (bufferEnabled) {
			addEntry(20, message);
		}

	}

	/**
	 * Like the method above, but it wraps the message and t in a RuntimeException, so the backend
	 * gets the original throwable as the cause.
	 */
	public static void error(String message, Throwable t, Object... args) {

		if (message != null) {
			try {
				message = String.format(message, args);
			} catch (Throwable throwable) {
				message = "exception during formatting message: " + throwable.getMessage();
			}
		} else {
			message = "emptyMessage";
		}

		Log.e(tag, message, t);

		LogBackend.report(appContext, new RuntimeException(message, t), true);

	}

	/**
	 * Unlike the other warn variants, it buffers both the message and the full stack trace
	 * whatever bufferEnabled says.
	 */
	public static void warn(String message, Throwable t, Object... args) {
		if (logLevel < 20) {
			return;
		}

		message = String.format(message, args);
		Log.w(tag, message, t);

		addEntry(20, message);
		addEntry(20, stackTraceToString(t));
	}

	/**
	 * Reports only when cond is false, like an assertion.
	 */
	public static void errorIf(boolean cond, String message, Object... args) {
		if (!cond) {
			error(message, args);
		}
	}

	public static void error(String message, String aTag) {
		if (logLevel < 10) {
			return;
		}
		// The null becomes a null args array; formatMessage then either formats src with aTag
		// alone or passes null args to String.format.
		message = formatMessage(message, aTag, null);
		Log.e(tag, message);

		if (bufferEnabled) {
			addEntry(10, message);
		}
	}

	public static void error2(String message, Object... args) {

		if (logLevel < 10) {
			return;
		}

		message = String.format(message, args);

		Log.e(tag, message);
		addEntry(10, message);
	}

	public static void error(String msg, Throwable t) {
		if (logLevel < 10) {
			return;
		}

		Log.e(tag, msg);
		// The message and the trace are separate logcat writes; logThrowable splits a long cause
		// chain into several writes.
		logThrowable(Log.ERROR, tag, t);
		addEntry(10, msg);
		addEntry(10, stackTraceToString(t));

	}

	public static void error2(String message, Throwable t, Object... args) {

		if (logLevel < 10) {
			return;
		}

		message = String.format(message, args);
		Log.e(tag, message);
		logThrowable(Log.ERROR, tag, t);

		addEntry(10, message);
		addEntry(10, stackTraceToString(t));
	}

	public static void error(String msg, String aTag, Object... args) {
		if (logLevel < 10) {
			return;
		}

		String message = formatMessage(msg, aTag, args);

		Log.e(tag, message);
		addEntry(10, message);
	}

	private static void appendThrowable(StringBuilder sb, String prefix, Throwable t) {
		sb.append(prefix) //
				.append("Exception ").append(t.getClass().getName()) //
				.append(" with message '").append(t.getMessage()).append("'\n");

		appendStackTrace(sb, prefix, t.getStackTrace());

	}

	public static void error(String msg, String aTag, Throwable t) {
		if (logLevel < 10) {
			return;
		}

		// Plain concatenation, so aTag is not treated as a format string here.
		String message = msg + messageSeparator + aTag;

		Log.e(tag, message);
		logThrowable(Log.ERROR, tag, t);
		addEntry(10, message);
		addEntry(10, stackTraceToString(t));

	}

	public static void error(String msg, String aTag, Throwable t, Object... args) {
		if (logLevel < 10) {
			return;
		}

		String message = msg + messageSeparator + String.format(aTag, args);

		Log.e(tag, message);
		logThrowable(Log.ERROR, tag, t);
		addEntry(10, message);
		addEntry(10, stackTraceToString(t));

	}

	public static void warn(String message, String aTag) {
		if (logLevel < 20) {
			return;
		}
		message = formatMessage(message, aTag, null);
		Log.w(tag, message);

		if (bufferEnabled) {
			addEntry(20, message);
		}

	}

	public static void warn(String message, String aTag, Throwable t, Object... args) {
		if (logLevel < 20) {
			return;
		}

		// Because aTag is joined into the format, any '%' in aTag is also filled from args.
		message = String.format(message + messageSeparator + aTag, args);
		Log.w(tag, message, t);

		addEntry(10, message);
		addEntry(10, stackTraceToString(t));
	}

	/**
	 * Builds one string for the buffer and, unlike logThrowable, applies no size limit.
	 */
	public static String stackTraceToString(Throwable t) {

		StringBuilder sb = new StringBuilder();

		appendThrowableWithCauses(sb, "", t);

		return sb.toString();
	}

	/**
	 * Walks t and its causes; appendThrowable writes each one with a prefix one space deeper than
	 * its parent's. Parts gather in logBuffer, which is printed and cleared whenever the next part
	 * would push it past 4000 chars; a single part longer than that is still printed whole.
	 */
	private static void logThrowable(int level, String aTag, Throwable t) {

		StringBuilder logBuffer = new StringBuilder();

		StringBuilder partBuffer = new StringBuilder();
		StringBuilder prefixStr = new StringBuilder();

		while (t != null) {

			appendThrowable(partBuffer, prefixStr.toString(), t);

			// flush before the buffered text grows past 4000 chars
			if (logBuffer.length() + partBuffer.length() > 4000) {
				if (logBuffer.length() > 0) {
					Log.println(level, aTag, logBuffer.toString());
				}
				logBuffer.setLength(0);
			}

			logBuffer.append(partBuffer.toString());
			partBuffer.setLength(0);

			t = t.getCause();
			if (t != null) {
				// The header goes into partBuffer before the prefix grows, so it is indented at
				// the parent's depth and lands in the same chunk as the cause it introduces.
				partBuffer.append(prefixStr).append("in case of: \n");
				prefixStr.append(" ");
			}
		}

		if (logBuffer.length() > 0) {
			Log.println(level, aTag, logBuffer.toString());
		}

	}

	/**
	 * Reads "log_override_tag" and "log_override_level" from AppPreferences; an absent or negative
	 * level keeps the current one.
	 */
	private static void applyOverrides() {

		if (appContext == null) {
			return;
		}

		String t = AppPreferences.getString(appContext, "log_override_tag", null);

		//if no override tag defined - derive it from the package name
		if (t == null || t.length() == 0) {

			// Takes the part after the last dot and falls back to the whole package name when that
			// part is under 5 chars: "org.sample.notes" gives "notes", while "org.sample.app"
			// stays whole because "app" has 3 chars.
			String pkgName = appContext.getPackageName();

			int idx = pkgName.lastIndexOf(".");

			if (idx < 0) {
				t = pkgName;
			} else {
				t = pkgName.substring(idx + 1, pkgName.length());
				//if tag is too short - use full package name
				if (t.length() < 5) {
					t = pkgName;
				}
			}
		}

		tag = t;

		int level = AppPreferences.getInt(appContext, "log_override_level", -1);

		if (level >= 0) {
			setLevel(level);
		}

	}

	private static void appendStackTrace(StringBuilder sb, String prefix, StackTraceElement[] stackTraceElements) {
		for (StackTraceElement e : stackTraceElements) {
			sb.append(prefix) //
					.append(" ").append("at ")//
					.append(e.getClassName()).append(".").append(e.getMethodName()).append("(") //
					.append(e.getFileName()).append(":").append(Integer.toString(e.getLineNumber())).append(")\n");
		}
	}

	/**
	 * Recursive form used by stackTraceToString; the header line has no prefix, only the frames
	 * and the "in case of " marker carry one, and each cause adds one space.
	 */
	private static void appendThrowableWithCauses(StringBuilder sb, String prefix, Throwable t) {
		sb.append("Exception ").append(t.getClass().getName()) //
				.append(" with message '").append(t.getMessage()).append("'\n");

		appendStackTrace(sb, prefix, t.getStackTrace());

		Throwable cause = t.getCause();
		if (cause != null) {
			sb.append(prefix).append(" ").append("in case of ");
			appendThrowableWithCauses(sb, prefix + " ", cause);
		}

	}

	/**
	 * With a null ctx, init is skipped, but LogBackend.init still gets whatever appContext an
	 * earlier init stored, possibly null.
	 */
	public static void initWithClass(Context ctx, @Nullable Class<?> ignoreClass) {
		if (ctx != null) {
			init(ctx);
		}

		if (ignoreClass != null) {
			LogBackend.addIgnoredClass(ignoreClass);
		}

		LogBackend.init(appContext);
	}

	private static void addEntry(int level, String entry) {

		synchronized (lock) {

			entries.add(new LogEntry(level, entry));

			//old entries should be deleted
			while (entries.size() > LogBackend.maxEntries) {
				entries.removeFirst();
			}

		}
	}

	/**
	 * Accepts any int; for example, 30 turns on warn and error but not debug.
	 */
	public static void setLevel(int level) {
		logLevel = level;

		// logger's own scale: 10 error, 20 warn, 50 debug
		debugEnabled = level >= 50;
		warnEnabled = level >= 20;
		errorEnabled = level >= 10;

	}

	public static void init(Context ctx) {
		if (ctx == null) {
			return;
		}

		synchronized (lock) {

			// Keeps the application context rather than ctx itself, so an Activity passed in is
			// not held here.
			appContext = ctx.getApplicationContext();
			applyOverrides();

		}

	}

	public static File getLogDirectory() {

		return LogBackend.getLogDirectory();
	}

	/**
	 * Records the time and calling thread when constructed, so each record shows where addEntry
	 * ran.
	 */
	static class LogEntry {

		private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

		private final long timeMillis;
		private final int level;
		public final String threadName;
		public final long threadId;
		private final String message;
		private String formatted;

		LogEntry(int level, String message) {
			this.message = message;
			this.timeMillis = System.currentTimeMillis();

			this.level = level;
			Thread t = Thread.currentThread();
			this.threadName = t.getName();
			this.threadId = t.getId();

		}

		@Override
		public String toString() {
			// Cached on the first call; every other field is final, so the cached text cannot go
			// stale.
			if (formatted == null) {
				char lvl;
				// Levels 0, 10, 20, 30, 40 and 50 map to A, E, W, I, V and D; any other value
				// prints 'U'.
				switch (level) {
					case 0:
						lvl = 'A';
						break;
					case 50:
						lvl = 'D';
						break;
					case 10:
						lvl = 'E';
						break;
					case 30:
						lvl = 'I';
						break;
					case 40:
						lvl = 'V';
						break;
					case 20:
						lvl = 'W';
						break;
					default:
						lvl = 'U';
				}

				// Gives, for example, "W/ " followed by the MM-dd HH:mm:ss.SSS time, ": " and the
				// message.
				formatted = lvl + "/ " + DATE_FORMAT.format(new Date(timeMillis)) + ": " + message;
			}
			return formatted;
		}
	}
}
