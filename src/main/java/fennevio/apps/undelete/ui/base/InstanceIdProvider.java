/*
 * Builds and holds three notification builders, one each for paused, running and finished tasks,
 * all posting to a shared silent channel. The constructor registers the channel, then hands itself
 * to the caller's closure so it can install per-state init blocks through the setters, and
 * afterwards runs every init followed by that builder's own config. Callers then map a TaskState
 * to a builder or re-run its config. A separate visibility setting starts at Never and can be
 * switched to Background or reset.
 */
package fennevio.apps.undelete.ui.base;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import fennevio.apps.undelete.core.ui.R;

import java.util.ArrayList;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class InstanceIdProvider
{
	// The notification channel is registered only once per process
	private static boolean channelCreated;
	@NotNull
	public static final ChannelHelper channelHelper = new ChannelHelper();
	@NotNull
	private final ArrayList<ConfigurableBuilder> builders;
	@NotNull
	private final Context context;
	@NotNull
	private final ConfigurableBuilder finishedBuilder;
	/**
	 * Each configured flag becomes true only through its matching setter and is read by
	 * isConfigured.
	 */
	private boolean finishedConfigured;
	@NotNull
	private Function1<? super ConfigurableBuilder, Unit> finishedInit;
	@NotNull
	private final ConfigurableBuilder pausedBuilder;
	private boolean pausedConfigured;
	@NotNull
	private Function1<? super ConfigurableBuilder, Unit> pausedInit;
	@NotNull
	private final ConfigurableBuilder runningBuilder;
	private boolean runningConfigured;
	@NotNull
	private Function1<? super ConfigurableBuilder, Unit> runningInit;
	/**
	 * Starts as Never; resetShowCondition returns it there and setBackgroundCondition sets
	 * Background.
	 */
	@NotNull
	private AdVisibility showCondition;

	public InstanceIdProvider(@NotNull Context context, @NotNull Function1<? super InstanceIdProvider, Unit> initClosure)
	{
		this.context = context;
		this.runningBuilder = new ConfigurableBuilder(this.context);
		this.pausedBuilder = new ConfigurableBuilder(this.context);
		this.finishedBuilder = new ConfigurableBuilder(this.context);
		this.builders = new ArrayList();
		this.pausedInit = builder -> Unit.INSTANCE;
		this.runningInit = builder -> Unit.INSTANCE;
		this.finishedInit = builder -> Unit.INSTANCE;
		this.showCondition = AdVisibility.Never;
		// Guarded by the static flag, so constructing a second provider in the same process skips
		// registration.
		channelHelper.createChannel(this.context);
		// The closure runs before applyInits, so the init blocks it installs are the ones applied
		// here; setters called after construction take effect only on a later applyInits call.
		initClosure.invoke(this);
		this.applyInits();
		this.builders.add(this.pausedBuilder);
		this.builders.add(this.runningBuilder);
		this.builders.add(this.finishedBuilder);
	}

	public static final void setChannelCreated(boolean created)
	{
		channelCreated = created;
	}

	public static final boolean isChannelCreated()
	{
		return channelCreated;
	}

	/**
	 * Pending reports the running flag because it shares the running builder, while Cancelled is
	 * always false even though builderFor maps it to the finished builder.
	 */
	public final boolean isConfigured(@NotNull TaskState state) {
		boolean configured;
		switch (state) {
			case Paused:
				configured = this.pausedConfigured;
				break;
			case Running:
				configured = this.runningConfigured;
				break;
			case Finished:
				configured = this.finishedConfigured;
				break;
			case Pending:
				configured = this.runningConfigured;
				break;
			case Cancelled:
				configured = false;
				break;
			default:
				throw new NoWhenBranchMatchedException();
		}

		return configured;
	}

	@NotNull
	public final ArrayList<ConfigurableBuilder> getBuilders() {
		return this.builders;
	}

	@NotNull
	public final AdVisibility getShowCondition() {
		return this.showCondition;
	}

	public final void resetShowCondition() {
		this.setShowCondition(AdVisibility.Never);
	}

	@NotNull
	public final ConfigurableBuilder builderFor(@NotNull TaskState state) {
		ConfigurableBuilder builder;
		switch (state) {
			case Paused:
				builder = this.pausedBuilder;
				break;
			case Running:
			case Pending:
				builder = this.runningBuilder;
				break;
			case Finished:
			case Cancelled:
				builder = this.finishedBuilder;
				break;
			default:
				throw new NoWhenBranchMatchedException();
		}

		return builder;
	}

	/**
	 * Re-runs only the builder's config block, not its init; Cancelled matches no case, so nothing
	 * runs for it.
	 */
	public final void applyConfig(@NotNull TaskState state) {
		switch (state) {
			case Paused:
				this.pausedBuilder.getConfig().invoke(this.pausedBuilder);
				break;
			case Running:
			case Pending:
				this.runningBuilder.getConfig().invoke(this.runningBuilder);
				break;
			case Finished:
				this.finishedBuilder.getConfig().invoke(this.finishedBuilder);
		}

	}

	public final void setPausedInit(@NotNull Function1<? super ConfigurableBuilder, Unit> block) {
		this.pausedInit = block;
		this.pausedConfigured = true;
	}

	/**
	 * Each init runs before its builder's config, so a config block set inside an init is applied
	 * immediately afterward.
	 */
	public final void applyInits() {
		this.pausedInit.invoke(this.pausedBuilder);
		this.pausedBuilder.getConfig().invoke(this.pausedBuilder);
		this.runningInit.invoke(this.runningBuilder);
		this.runningBuilder.getConfig().invoke(this.runningBuilder);
		this.finishedInit.invoke(this.finishedBuilder);
		this.finishedBuilder.getConfig().invoke(this.finishedBuilder);
	}

	public final void setShowCondition(@NotNull AdVisibility visibility) {
		this.showCondition = visibility;
	}

	public final void setBackgroundCondition() {
		this.setShowCondition(AdVisibility.Background);
	}

	public final void setFinishedInit(@NotNull Function1<? super ConfigurableBuilder, Unit> block) {
		this.finishedInit = block;
		this.finishedConfigured = true;
	}

	public final void setRunningInit(@NotNull Function1<? super ConfigurableBuilder, Unit> block) {
		this.runningInit = block;
		this.runningConfigured = true;
	}

	public static final class ChannelHelper
	{
		private ChannelHelper()
		{
		}

		@RequiresApi(26)
		private final NotificationChannel buildChannel(String channelId, String channelName, String description, int importance)
		{
			NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
			channel.setDescription(description);
			return channel;
		}

		public final void createChannel(@NotNull Context context)
		{
			if(Build.VERSION.SDK_INT >= 26 && !InstanceIdProvider.isChannelCreated())
			{
				// The flag is set before the system service is looked up, so a second call never
				// retries registration.
				InstanceIdProvider.setChannelCreated(true);
				String name = context.getString(R.string.notification_channel_persistent);
				String descriptionID = context.getString(R.string.notification_channel_persistent_desc);
				// Default importance, with lights, badge, vibration and sound all turned off
				// below.
				NotificationChannel newChannel = this.buildChannel("main_notifications", name, descriptionID, NotificationManagerCompat.IMPORTANCE_DEFAULT);
				NotificationChannel channel = newChannel;
				channel.enableLights(false);
				channel.setShowBadge(false);
				channel.enableVibration(false);
				channel.setSound(null, null);
				Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Anything that is not a NotificationManager becomes null, and then no channel is
				// registered.
				if(!(service instanceof NotificationManager))
				{
					service = null;
				}
				NotificationManager manager = (NotificationManager) service;
				if(manager != null)
				{
					manager.createNotificationChannel(channel);
				}

			}
		}
	}


	/**
	 * A notification builder carrying a replaceable config block that the provider invokes on the
	 * builder itself.
	 */
	public static final class ConfigurableBuilder extends NotificationCompat.Builder
	{
		@NotNull
		private Function1<? super NotificationCompat.Builder, Unit> config;

		public ConfigurableBuilder(@NotNull Context context)
		{
			// The channel id must match the one registered in createChannel, or the notifications
			// would target an unregistered channel.
			super(context, "main_notifications");
			// Defaults to a no-op so applyInits can invoke it before any config is set.
			this.config = builder -> Unit.INSTANCE;
		}

		@NotNull
		public final Function1<NotificationCompat.Builder, Unit> getConfig() {
			// The unchecked cast narrows the stored wildcard type so callers can invoke the block
			// with a builder.
			return (Function1<NotificationCompat.Builder, Unit>) this.config;
		}

		public final void setConfig(@NotNull Function1<? super NotificationCompat.Builder, Unit> block) {
			this.config = block;
		}
	}
}
