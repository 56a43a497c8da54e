/*
 * Key type whose generic argument identifies the FirebaseAnalytics binding in the container.
 */
package fennevio.apps.undelete.injection;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class FirebaseAnalyticsKey extends app.registry.scope.TypeReference<FirebaseAnalytics> {
   FirebaseAnalyticsKey() {}
}
