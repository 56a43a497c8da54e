/*
 * Reports app events to Firebase Analytics. Each method builds a Bundle of parameters, gets the
 * shared analytics instance and logs one named event. The instance comes from a Kotlin lazy that
 * resolves it through FirebaseAnalyticsHolder on the first call to any method and reuses it
 * afterwards. A null category or source is logged as "unknown" instead of being left out, and
 * required string arguments are checked for null before anything is logged.
 */
package fennevio.apps.undelete.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FirebaseEventLogger implements TransferListener
{
	@NotNull
	public static final FirebaseEventLogger INSTANCE = new FirebaseEventLogger();
	/**
	 * LazyKt.lazy uses synchronized initialization by default, so concurrent first calls still
	 * resolve the instance only once.
	 */
	private static final Lazy analyticsLazy = LazyKt.lazy( FirebaseAnalyticsHolder.INSTANCE );

	private FirebaseEventLogger()
	{
	}

	@Override
	public void onError( final int error )
	{
		final FirebaseAnalytics a = getAnalytics();
		final Bundle params = new Bundle();

		// The int argument is sent as files_count, widened to a long.
		params.putLong( "files_count", (long)error );

		a.logEvent( "udnel_file_shred", params );
	}

	@Override
	public void onCancel( @Nullable final String category )
	{
		final FirebaseAnalytics a = getAnalytics();
		final Bundle params = new Bundle();

		// The fallback keeps the category parameter in every event; for example, a null category
		// is logged as category=unknown.
		params.putString( "category", (String)( category != null ? category : "unknown" ) );

		a.logEvent( "udnel_generic_scan", params );
	}

	@Override
	public void onFinish( @Nullable final String category )
	{
		final FirebaseAnalytics a = getAnalytics();
		final Bundle params = new Bundle();

		params.putString( "category", (String)( category != null ? category : "unknown" ) );

		a.logEvent( "udnel_file_scan", params );
	}

	public void logAppDataRestore( @NotNull final String app )
	{
		Intrinsics.checkNotNullParameter( app, "app" );

		final FirebaseAnalytics a = getAnalytics();
		final Bundle params = new Bundle();

		params.putString( "app", app );

		a.logEvent( "udnel_app_data_restore", params );
	}

	public void logAppDataScan( @NotNull final String appScanType )
	{
		Intrinsics.checkNotNullParameter( appScanType, "appScanType" );

		final FirebaseAnalytics a = getAnalytics();
		final Bundle params = new Bundle();

		params.putString( "application", appScanType );

		a.logEvent( "udnel_app_data_scan", params );
	}

	@Override
	public void onStart()
	{
		// Events that have no parameters pass a null Bundle.
		getAnalytics().logEvent( "image_scan", null );
	}

	@Override
	public void onComplete()
	{
		getAnalytics().logEvent( "udnel_journal_scan", null );
	}

	@Override
	public void onFileResult( @NotNull final String type,
							  @Nullable final String source,
							  @NotNull final String root )
	{
		Intrinsics.checkNotNullParameter( type, "type" );
		Intrinsics.checkNotNullParameter( root, "root" );

		// Delegates with a count of 1, so a file result is logged as a udnel_file_restore event
		// with the same type, source and root.
		onErrorDetail( 1, type, source, root );
	}

	@Override
	public void onResult( @NotNull final String type,
						  @Nullable final String source,
						  @NotNull final String root )
	{
		Intrinsics.checkNotNullParameter( type, "type" );
		Intrinsics.checkNotNullParameter( root, "root" );

		final FirebaseAnalytics a = getAnalytics();
		final Bundle params = new Bundle();

		params.putString( "type", type );
        params.putString( "category", (String)( source != null ? source : "unknown" ) );
		params.putString( "root_status", root );

		a.logEvent( "udnel_file_preview", params );
	}

	@Override
	public void onSuccess( @Nullable final String category )
	{
		final FirebaseAnalytics a = getAnalytics();
		final Bundle params = new Bundle();

		params.putString( "category", (String)( category != null ? category : "unknown" ) );

		a.logEvent( "udnel_shred_scan", params );
	}

	public void logSecureDelete( @NotNull final String type,
								 @Nullable final String source )
	{
		Intrinsics.checkNotNullParameter( type, "type" );
		final FirebaseAnalytics a = getAnalytics();
		final Bundle params = new Bundle();

		params.putString( "type", type );
		params.putString( "category", (String)( source != null ? source : "unknown" ) );

		a.logEvent( "udnel_file_secure_delete", params );
	}

	@Override
	public void onErrorDetail( final int error,
							   @NotNull final String type,
							   @Nullable final String source,
							   @NotNull final String root )
	{
		Intrinsics.checkNotNullParameter( type, "type" );
		Intrinsics.checkNotNullParameter( root, "root" );

		final FirebaseAnalytics a = getAnalytics();
		final Bundle params = new Bundle();

			// count carries the int argument, so the events that come from onFileResult always log
			// a count of 1.
			params.putLong( "count", (long)error );
			params.putString( "root_status", root );
			params.putString( "type", type );
			params.putString( "category", (String)( source != null ? source : "unknown" ) );

		a.logEvent( "udnel_file_restore", params );
	}

	@Override
	public void onProgress( final float rating )
	{
		final FirebaseAnalytics a = getAnalytics();
		final Bundle params = new Bundle();

		params.putDouble( "rating", (double)rating );

		a.logEvent( "udnel_user_review", params );
	}

	private
	FirebaseAnalytics getAnalytics()
	{
		// Each call reads through the lazy; only the first call triggers the registry lookup.
		return (FirebaseAnalytics)analyticsLazy.getValue();
	}
}
