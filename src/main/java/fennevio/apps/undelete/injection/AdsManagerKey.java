package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.util.ads.AdsManager;

public final class AdsManagerKey extends p.a.a.b.a<AdsManager> {
   AdsManagerKey() {}
}
