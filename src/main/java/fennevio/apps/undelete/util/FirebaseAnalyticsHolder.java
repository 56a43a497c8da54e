/*
 * Resolves the app's FirebaseAnalytics from the injection registry each time it is invoked.
 * FirebaseEventLogger wraps the shared INSTANCE in a Kotlin lazy, so the lookup runs once, on the
 * first logged event.
 */
package fennevio.apps.undelete.util;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FirebaseAnalyticsHolder extends Lambda<FirebaseAnalytics> implements Function0<FirebaseAnalytics>
{
	public static final FirebaseAnalyticsHolder INSTANCE = new FirebaseAnalyticsHolder();

	// Resolves the analytics instance from the injection registry by its full type
	@Override
	@NotNull
	public final FirebaseAnalytics invoke()
	{
		return (FirebaseAnalytics) app.registry.AppHolder.getRegistry().resolve( new FirebaseAnalyticsTypeToken().getType() );
	}

	public FirebaseAnalyticsHolder()
	{
		// Arity 0 matches Function0.
		super( 0 );
	}
}
