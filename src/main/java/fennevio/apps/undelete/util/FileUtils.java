/*
 * Turns byte counts into short size strings with a resource-based unit suffix, and decodes images
 * into downsampled Bitmaps. Each decode first reads only the image bounds, then picks a sample
 * size with calculateInSampleSize, then decodes again using it. Between the two passes the stream
 * overload rewinds with seek and the client overload reopens the file. Decodes run on a shared
 * cached thread pool unless an executor is passed, and the caller blocks for up to 60 seconds. Any
 * exception or timeout adds the FileObject to the shared badFiles set, and later decode calls for
 * it return null at once.
 */
package fennevio.apps.undelete.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;

import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.io.SeekableStream;
import fennevio.apps.undelete.storage.svc.remote.RtStorageClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

import tiny.lib.log.TinyLogger;

public class FileUtils {

	/**
	 * Used by the overloads that take no executor. A cached pool starts threads on demand, so each
	 * concurrent decode can get its own thread.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * add and contains are synchronized because callers on several threads both read and mark
	 * files. Nothing in this class removes entries, so a file marked bad stays skipped for the
	 * life of the process. Lookups rely on FileObject equals and hashCode.
	 */
	private static HashSet<FileObject> badFiles = new HashSet<FileObject>() {
		@Override
		public synchronized boolean add(FileObject o) {
			return super.add(o);
		}

		@Override
		public synchronized boolean contains(Object o) {
			return super.contains(o);
		}
	};

	private static HashSet<String> badTypes = new HashSet<String>();


	/**
	 * Divides by 1024 each time the value is above 900, up to petabytes, so a value from 901 to
	 * 1023 moves to the next unit and shows below 1.0. Example: 950 bytes becomes 0.93 with the
	 * kilobyte suffix. 1,500,000 bytes becomes 1464.8 KB and then 1.43 MB, printed "1.4 " when
	 * wide and "1.43 " otherwise. A null context returns an empty string. A formatter passed in
	 * keeps what it already held, and the result includes that text.
	 */
	public static String formatFileSize (Context context, Formatter formatter, long size, boolean wide) {
		if (formatter == null) {
			formatter = new Formatter(Locale.getDefault());
		}

		if (context == null) {
			return "";
		}

		float result = size;
		int suffix = R.string.byteShort;

		if (result > 900) {
			suffix = R.string.kilobyteShort;
			result = result / 1024;
		}

		if (result > 900) {
			suffix = R.string.megabyteShort;
			result = result / 1024;
		}

		if (result > 900) {
			suffix = R.string.gigabyteShort;
			result = result / 1024;
		}

		if (result > 900) {
			suffix = R.string.terabyteShort;
			result = result / 1024;
		}

		if (result > 900) {
			suffix = R.string.petabyteShort;
			result = result / 1024;
		}

		// Values below 1 always get two decimals. Below 10 they get one decimal when wide, and
		// below 100 none when wide; otherwise both get two. Values of 100 and up never get
		// decimals.
		if (result < 1.0f) {
			formatter.format("%.2f ", result);
		} else if (result < 10.0f) {
			if (wide) {
				formatter.format("%.1f ", result);
			} else {
				formatter.format("%.2f ", result);
			}
		} else if (result < 100.0f) {
			if (wide) {
				formatter.format("%.0f ", result);
			} else {
				formatter.format("%.2f ", result);
			}
		} else {
			formatter.format("%.0f ", result);
		}

		// The suffix is appended straight to the formatter's destination, so formatter.toString()
		// returns the number and suffix together. An IOException from the Appendable is ignored,
		// which leaves the number without its suffix.
		try {
			final Appendable output = formatter.out();
			final String suffixStr = context.getString(suffix);
			output.append(suffixStr);
		} catch (IOException ex) {
			// Should not happen
		}

		return formatter.toString();
	}

	/**
	 * Leaves options untouched unless the image exceeds the request in width or height. Otherwise
	 * it divides the shorter side by its requested size: 4000x3000 requested at 400x300 gives
	 * 3000/300 = 10. Rounding can yield 0 (300 tall for 900 requested gives 0.33), which
	 * BitmapFactory treats like 1. outWidth and outHeight must already hold the bounds.
	 */
	public static void calculateInSampleSize(BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
		if ((options.outHeight > reqHeight) || (options.outWidth > reqWidth)) {
			if (options.outWidth > options.outHeight) {
				options.inSampleSize = Math.round((float) options.outHeight / (float) reqHeight);
			} else {
				options.inSampleSize = Math.round((float) options.outWidth / (float) reqWidth);
			}
		}
	}

	/**
	 * These three overloads pass the shared executor to the matching full version.
	 */
	@Nullable
	public static Bitmap decodeAndResample(final FileObject file, final SeekableStream is, final int reqWidth, final int reqHeight) {
		return decodeAndResample(executor, file, is, reqWidth, reqHeight);
	}

	@Nullable
	public static Bitmap decodeAndResample(RtStorageClient client, final FileObject file, final int reqWidth, final int reqHeight) {
		return decodeAndResample(client, executor, file, reqWidth, reqHeight);
	}

	@Nullable
	public static Bitmap decodeAndResample(final byte[] bytes, FileObject file, final int reqWidth, final int reqHeight) {
		return decodeAndResample(executor, bytes, file, reqWidth, reqHeight);
	}

	/**
	 * Runs a bounds-only decode of the whole array, then the real decode with the computed sample
	 * size, on the given executor. The caller blocks until the task finishes or 60 seconds pass.
	 * Data whose bounds can't be read returns null without marking the file bad. A null array
	 * throws inside the task, which does mark it.
	 */
	@Nullable
	public static Bitmap decodeAndResample(ExecutorService executor, final byte[] bytes, final FileObject file, final int reqWidth, final int reqHeight) {

		if (badFiles.contains(file)) {
			TinyLogger.warn("Utils", "decodeAndResample(): Dropping bad file object.");
			return null;
		}

		try {
			return executor.submit(new Callable<Bitmap>() {
				@Override
				public Bitmap call () throws Exception {

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

					// Non-positive bounds mean the bytes did not decode as an image.
					if ((options.outWidth > 0) && (options.outHeight > 0)) {
						calculateInSampleSize(options, reqWidth, reqHeight);

						options.inJustDecodeBounds = false;
						options.inInputShareable = true;
						options.inPurgeable = true;

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							options.inMutable = false;
						}

						return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
					}

					return null;
				}
			}).get(60L, TimeUnit.SECONDS);

		} catch (Throwable e) {
			// Catches timeouts, interruption and any exception from the task (wrapped in
			// ExecutionException). Each of these marks the file, so it is not decoded again here.
			TinyLogger.warn("Utils", "decodeAndResample()", e, new Object[0]);
			badFiles.add(file);
			return null;
		}
	}

	/**
	 * Same two-pass flow as the byte-array version, over a seekable stream that the caller owns;
	 * the stream is not closed here.
	 */
	@Nullable
	public static Bitmap decodeAndResample(ExecutorService executor, final FileObject file, final SeekableStream is, final int reqWidth, final int reqHeight) {
		if (badFiles.contains(file)) {
			TinyLogger.warn("Utils", "decodeAndResample(): Dropping bad file object.");
			return null;
		}

		try {
			return executor.submit(new Callable<Bitmap>() {
				@Override
				public Bitmap call () throws Exception {

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(is, null, options);

					if ((options.outWidth > 0) && (options.outHeight > 0)) {
						calculateInSampleSize(options, reqWidth, reqHeight);

						options.inJustDecodeBounds = false;
						options.inInputShareable = true;
						options.inPurgeable = true;

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							options.inMutable = false;
						}

						// Rewind and decode bitmap
						try {
							// The bounds pass consumed the stream's header, so it must go back to
							// offset 0 or the second decode would start mid-file. A failed seek
							// returns null and does not mark the file bad.
							is.seek(0L);
						} catch (IOException e) {
							return null;
						}

						return BitmapFactory.decodeStream(is, new Rect(), options);
					}

					return null;
				}
			}).get(60L, TimeUnit.SECONDS);

		} catch (Throwable e) {
			TinyLogger.warn("Utils", "decodeAndResample()", e, new Object[0]);
			badFiles.add(file);
			return null;
		}
	}


	/**
	 * Reads only the stream's header and fills outWidth, outHeight and inSampleSize. The stream is
	 * consumed, so pass a fresh or rewound stream to decodeWithOptions.
	 */
	public static BitmapFactory.Options readBounds (InputStream is, final int reqWidth, final int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(is, null, options);
		calculateInSampleSize(options, reqWidth, reqHeight);

		return options;
	}

	/**
	 * Second step after readBounds. It switches off bounds-only mode so this call returns pixels,
	 * using the sample size already in options, and it changes the options object in place.
	 */
	public static Bitmap decodeWithOptions (InputStream is, BitmapFactory.Options options) {

		options.inJustDecodeBounds = false;
		options.inInputShareable = true;
		options.inPurgeable = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			options.inMutable = false;
		}

		return BitmapFactory.decodeStream(is, new Rect(), options);
	}

	/**
	 * Opens the file through the client twice, once for bounds and once for pixels. The first
	 * stream is closed right away. The finally block closes whichever stream was opened last,
	 * including when a decode throws.
	 */
	@Nullable
	public static Bitmap decodeAndResample(RtStorageClient client, ExecutorService executor, final FileObject file, final int reqWidth, final int reqHeight) {
		if (badFiles.contains(file)) {
			TinyLogger.warn("Utils", "decodeAndResample(): Dropping bad file object.");
			return null;
		}

		Future<Bitmap> future = null;
		try {
			future = executor.submit(new Callable<Bitmap>() {
				@Override
				public Bitmap call () throws Exception {

					InputStream stream = null;

					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;

						stream = file.openInputStream(client);
						BitmapFactory.decodeStream(stream, null, options);
						stream.close();

						if ((options.outWidth > 0) && (options.outHeight > 0)) {

							// Records the full-size dimensions before subsampling, for example
							// 4000, 3000 and "4000x3000". This happens only when no dimensions tag
							// exists yet, so repeated decodes don't overwrite it.
							if (file.getAttributes().get(FileType.MetaTag.DIMENSIONS) == null) {
								file.getAttributes().putIfNotEmpty(FileType.MetaTag.WIDTH, R.string.meta_key_width, options.outWidth);
								file.getAttributes().putIfNotEmpty(FileType.MetaTag.HEIGHT, R.string.meta_key_height, options.outHeight);
								file.getAttributes().putIfNotEmpty(FileType.MetaTag.DIMENSIONS, R.string.meta_key_dimensions, String.format(Locale.getDefault(), "%sx%s", options.outWidth, options.outHeight));
							}

							calculateInSampleSize(options, reqWidth, reqHeight);

							options.inJustDecodeBounds = false;
							options.inInputShareable = true;
							options.inPurgeable = true;

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								options.inMutable = false;
							}

							// Reopen file and decode bitmap
							stream = file.openInputStream(client);
							return BitmapFactory.decodeStream(stream, new Rect(), options);
						}

						return null;

					} finally {
						if (stream != null) {
							stream.close();
						}
					}
				}
			});
			// Waits at most 60 seconds; a TimeoutException reaches the catch like any other
			// failure.
			return future.get(60L, TimeUnit.SECONDS);

		} catch (Throwable e) {
			TinyLogger.warn("Utils", "decodeAndResample()", e, new Object[0]);
			if (future != null) {
				// Cancels with interruption so the pool thread is asked to stop. future is still
				// null when submit itself threw.
				future.cancel(true);
			}
			badFiles.add(file);
			return null;
		}
	}
}
