package fennevio.apps.undelete.util;

import android.content.Intent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import tiny.lib.misc.app.ExIntentService;
import tiny.lib.misc.utils.EventBus;

public final class UndeleteService extends ExIntentService
{
	@NotNull
	public static final Companion Companion = new Companion( null );
	/**
	 * These action strings are also the EventBus event names, so changing one changes what
	 * subscribers receive.
	 */
	@NotNull
	private static final String RESUME_SCAN_ACTION = "ACTION_RESUME_SCAN_BACKGROUND";
	@NotNull
	private static final String PAUSE_SCAN_ACTION = "ACTION_PAUSE_SCAN";

	/**
	 * Exposes the action strings to callers building intents for this service.
	 */
	public static final class Companion
	{
		@NotNull
		public final String getResumeScanAction()
		{
			return RESUME_SCAN_ACTION;
		}

		@NotNull
		public final String getPauseScanAction()
		{
			return PAUSE_SCAN_ACTION;
		}

		private
		Companion()
		{
		}

		public Companion( DefaultConstructorMarker marker )
		{
			this();
		}
	}

	@Override
	protected void handleIntent( @Nullable Intent intent )
	{
		@Nullable String action;
		if( intent != null )
		{
			action = intent.getAction();
		}
		else
		{
			action = null;
		}

		// A null intent, a null action or any other action is ignored.
		if( Intrinsics.areEqual( action, RESUME_SCAN_ACTION ) )
		{
			EventBus.postEvent( RESUME_SCAN_ACTION );
		}
		else if( Intrinsics.areEqual( action, PAUSE_SCAN_ACTION ) )
		{
			EventBus.postEvent( PAUSE_SCAN_ACTION );
		}
	}
}
