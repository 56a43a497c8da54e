/*
 * Runs each subclass's analyzeDeep on a shared cached thread pool and waits at most 30 seconds for
 * it, so a slow or looping candidate cannot block the caller indefinitely. analyze is final, so
 * subclasses supply only analyzeDeep. Any throwable inside analyzeDeep is logged and reported as
 * false, while a timeout cancels the task and surfaces as an unchecked AnalysisTimeoutException.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;
import android.os.SystemClock;

import fennevio.apps.undelete.storage.FileObject;

import tiny.lib.log.TinyLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class TimeLimitedAnalyzer extends FileAnalyzer {
	/**
	 * Shared by all subclasses; a cached pool creates threads on demand and reuses idle ones.
	 */
	private static final ExecutorService EXECUTOR          = Executors.newCachedThreadPool();
	private static final int             TIME_LIMIT_SECONDS = 30;

	public TimeLimitedAnalyzer(Context ctx) {
		super(ctx);
	}

	@Override
	public final boolean analyze(final FileObject file, final byte[] header, final int headerLength) throws Exception
	{
		Future<Boolean> deepAnalyzeResult = EXECUTOR.submit( new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				final long timeStart = SystemClock.currentThreadTimeMillis();
				boolean result = false;
				try {
					result = analyzeDeep( file, header, headerLength );
				} catch (Throwable t) {
					TinyLogger.warn("LoopAwareAnalyzer", "call()", t);
					result = false;
				}

				final long timeEnd  = SystemClock.currentThreadTimeMillis() - timeStart;
				return result;
			}
		});

		try {
			final Boolean success = deepAnalyzeResult.get(TIME_LIMIT_SECONDS, TimeUnit.SECONDS);
			return (success != null && success == true);

		} catch (TimeoutException e) {
			// cancel(true) interrupts the worker thread, which stops early only if the running
			// analysis responds to the interrupt.
			try { deepAnalyzeResult.cancel(true); } catch (Exception ignore) {}
			throw new AnalysisTimeoutException();
		}
	}

	protected abstract boolean analyzeDeep(final FileObject file, final byte[] header, final int headerLength) throws Exception;

	public static class AnalysisTimeoutException extends RuntimeException {}
}
