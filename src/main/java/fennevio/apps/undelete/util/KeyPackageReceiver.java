/*
 * Listens for package added, replaced, removed and changed broadcasts. It posts ADS_CONFIG_CHANGED
 * on the app's event bus when the package concerned is the undelete key package. Other actions,
 * and a missing action, are ignored.
 */
package fennevio.apps.undelete.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import tiny.lib.log.TinyLogger;
import tiny.lib.misc.utils.EventBus;

public final class KeyPackageReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( @NotNull Context context, @NotNull Intent intent )
	{
		Intrinsics.checkNotNullParameter( context, "context" );
		Intrinsics.checkNotNullParameter( intent, "intent" );

		@Nullable final String action = intent.getAction();
		if( action == null )
		{
			return;
		}

		switch( action )
		{
			case Intent.ACTION_PACKAGE_ADDED:
			case Intent.ACTION_PACKAGE_REPLACED:
			case Intent.ACTION_PACKAGE_REMOVED:
			case Intent.ACTION_PACKAGE_CHANGED:
				try
				{
					final Uri u = intent.getData();
					// For package broadcasts the data Uri has the form package:<name>, so the
					// decoded scheme-specific part is the package name.
					if( u != null ) if( "fennevio.apps.undelete.key".equals( Uri.decode( u.getEncodedSchemeSpecificPart() ) ) )
					{
						EventBus.postEvent( "ADS_CONFIG_CHANGED" );
					}
				}
				catch( final Exception e )
				{
					// Any failure is logged and swallowed, so the receiver always returns
					// normally.
					TinyLogger.warn( "safeCall", e, new Object[ 0 ] );
				}
				break;
		}
	}
}
