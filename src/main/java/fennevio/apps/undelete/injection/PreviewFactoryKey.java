package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.ui.base.FragmentFactory;

public final class PreviewFactoryKey extends p.a.a.b.a<FragmentFactory> {
   PreviewFactoryKey() {}
}
