package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.ui.base.AdFactory;

public final class BaseUiKey extends p.a.a.b.a<AdFactory> {
   BaseUiKey() {}
}
