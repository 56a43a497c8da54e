/*
 * An intent service that turns the two scan-control actions into event-bus posts carrying the same
 * action string. Any other action, a missing action or a null intent does nothing. The Companion
 * exposes both action names for code that builds the intents.
 */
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
	@NotNull
	public static final String ACTION_RESUME_SCAN_BACKGROUND = "ACTION_RESUME_SCAN_BACKGROUND";
	@NotNull
	public static final String ACTION_PAUSE_SCAN = "ACTION_PAUSE_SCAN";

	public static final class Companion
	{
		@NotNull
		public final String getResumeScanAction()
		{
			return ACTION_RESUME_SCAN_BACKGROUND;
		}

		@NotNull
		public final String getPauseScanAction()
		{
			return ACTION_PAUSE_SCAN;
		}

		private
		Companion()
		{
		}

		/**
		 * The marker parameter only tells this public constructor apart from the private one.
		 */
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

		// Intrinsics.areEqual handles a null action, so no separate null check is needed.
		if( Intrinsics.areEqual( action, ACTION_RESUME_SCAN_BACKGROUND ) )
		{
			EventBus.postEvent( ACTION_RESUME_SCAN_BACKGROUND );
		}
		else if( Intrinsics.areEqual( action, ACTION_PAUSE_SCAN ) )
		{
			EventBus.postEvent( ACTION_PAUSE_SCAN );
		}
	}
}
