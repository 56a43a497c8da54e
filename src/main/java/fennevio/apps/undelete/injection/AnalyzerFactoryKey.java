package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.util.AnalyzerProvider;

public final class AnalyzerFactoryKey extends p.a.a.b.a<AnalyzerProvider> {
   AnalyzerFactoryKey() {}
}
