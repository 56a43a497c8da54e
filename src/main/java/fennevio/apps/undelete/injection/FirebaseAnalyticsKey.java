package fennevio.apps.undelete.injection;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class FirebaseAnalyticsKey extends p.a.a.b.a<FirebaseAnalytics> {
   FirebaseAnalyticsKey() {}
}
