/*
 * Uploads a stream to Dropbox through DropboxManager, set up by a block that fills a fresh
 * StreamUploadCallbacks. The stream is obtained once, before the upload starts. The listener maps
 * each upload outcome onto a config callback: success to onComplete, an error code to onProgress,
 * and finish to onCancel. An exception thrown by upload itself is reported as -13 through
 * onProgress.
 */
package fennevio.apps.undelete.util;

import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.TinyLogger;
import tiny.lib.sync.DropboxManager;

public final class UploadHelper
{
	public static final void upload( @NotNull DropboxManager $this$upsert, @NotNull String path, @NotNull Function1<? super StreamUploadCallbacks, Unit> block )
	{
		Intrinsics.checkNotNullParameter( $this$upsert, "$this$upsert" );
		Intrinsics.checkNotNullParameter( path, "path" );
		Intrinsics.checkNotNullParameter( block, "block" );

		final StreamUploadCallbacks config = new StreamUploadCallbacks();
		// The block must run before the providers are read, because until it sets them the stream
		// is null and the length is 0.
		block.invoke( config );
		final InputStream input = config.getStreamProvider().invoke();
		try
		{
			$this$upsert.upload( input, ( (Number) config.getLengthProvider().invoke() ).longValue(), path, new DropboxManager.UploadListener()
			{
				@Override
				public void onStart( @Nullable String message )
				{
				}

				@Override
				public void onSuccess( @Nullable String message )
				{
					config.getOnComplete().invoke();
				}

				@Override
				public void onError( @Nullable String message, int code )
				{
					config.getOnProgress().invoke( code );
					try
					{
						// The null check covers the default stream provider, which returns null.
						if( input != null ) input.close();
					}
					catch( final Exception e )
					{
						TinyLogger.warn( "safeCall", e, new Object[ 0 ] );
					}
				}

				@Override
				public void onFinish( @Nullable String message )
				{
					config.getOnCancel().invoke();
					try
					{
						if( input != null ) input.close();
					}
					catch( final Exception e )
					{
						TinyLogger.warn( "safeCall", e, new Object[ 0 ] );
					}
				}
			} );
		}
		catch( final Exception e )
		{
			// Any exception from the upload call reports -13, and then the stream is closed just
			// as on the error path.
			config.getOnProgress().invoke( -13 );
			try
			{
				if( input != null ) input.close();
			}
			catch( final Exception e2 )
			{
				TinyLogger.warn( "safeCall", e2, new Object[ 0 ] );
			}
		}
	}
}
