/*
 * Key type whose generic argument identifies the AnalyzerProvider binding in the container.
 */
package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.util.AnalyzerProvider;

public final class AnalyzerFactoryKey extends app.registry.scope.TypeReference<AnalyzerProvider> {
   AnalyzerFactoryKey() {}
}
