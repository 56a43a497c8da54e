package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.util.AnalyzerProvider;

/**
 * The generic superclass records AnalyzerProvider, so that type argument survives erasure.
 */
public final class ServiceTypeToken extends app.registry.scope.TypeReference<AnalyzerProvider> {
	ServiceTypeToken() {
	}
}
