/*
 * Subclass that fixes the type argument to FirebaseAnalytics and so gives the registry its lookup
 * key.
 */
package fennevio.apps.undelete.util;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class FirebaseAnalyticsTypeToken extends app.registry.scope.TypeReference<FirebaseAnalytics>
{
	FirebaseAnalyticsTypeToken()
	{
	}
}
