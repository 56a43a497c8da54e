/*
 * Subclass of TypeReference whose type argument, AnalyzerProvider, is the key that FileManagerLazy
 * resolves from the registry.
 */
package fennevio.apps.undelete.ui.fragments.images;

import fennevio.apps.undelete.util.AnalyzerProvider;

import app.registry.scope.TypeReference;

public final class FileManagerTypeToken extends TypeReference<AnalyzerProvider> {
	FileManagerTypeToken() {
	}
}
