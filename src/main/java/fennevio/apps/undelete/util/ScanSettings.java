package fennevio.apps.undelete.util;

import app.registry.AppHolder;

/**
 * Options a scan opens its file system with: the analyzers the deep scan runs, as the app's
 * AnalyzerProvider names them.
 */
public final class ScanSettings {

	public String[] options() {
		AnalyzerProvider analyzers = AppHolder.getRegistry().resolve(AnalyzerProvider.class);
		return analyzers.getSupportedExtensions();
	}
}
