/*
 * Base fragment that runs background jobs, each with its own progress view and an optional system
 * notification. startJob builds a Job, whose init block sets callbacks and notification setup,
 * adds it to a synchronized list and runs a JobRunner on an executor. The Job moves through
 * TaskState values via setState, which refreshes the notification and runs onPause, onResume or
 * onCancel on the executor. Pause and resume also arrive from the event bus and, for detached
 * jobs, from activity state changes. showError builds error dialogs and keeps one that fails to
 * show for onResume.
 */
package fennevio.apps.undelete.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.util.AppSettings;
import fennevio.apps.undelete.util.UndeleteService;

import app.init.annotations.ContentLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadOnlyProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.AsyncKt;
import tiny.lib.kt.actions.IntentExtensions;
import tiny.lib.kt.actions.WeakContextRunner;
import tiny.lib.kt.dialog.ContextHolder;
import tiny.lib.kt.dialog.Dialogs.ButtonsBuilder;
import tiny.lib.misc.app.ExKtFragment;
import tiny.lib.misc.app.ViewBindings;
import tiny.lib.misc.utils.EventBus;

@ContentLayout("R.layout.fragment_job")
public abstract class JobFragment extends ExKtFragment implements EventBus.EventListener {

	/**
	 * Property metadata handed to the view-binding delegate in getProgressView; index 0 is its
	 * only entry.
	 */
	static final KProperty[] progressViewProperties = {Reflection.property1(new PropertyReference1Impl(JobFragment.class,
			"progressView", "getProgressView()Landroid/view/ViewGroup;", 0))};

	public static final @NotNull Companion Companion = new Companion();

	/**
	 * Next notification id, static so it is shared by every instance. It starts at 0xFF (255), is
	 * read by Companion.nextId and is advanced by startJob.
	 */
	private static int requestCounter = 0xFF;

	/**
	 * Error dialog whose show threw in showError. onResume retries it and clears the field once
	 * show succeeds.
	 */
	private AlertDialog dialog;

	/**
	 * Binding for the container that holds every job's progress view, read through
	 * getProgressView.
	 */
	private @NotNull final ReadOnlyProperty progressViewProperty = ViewBindings.bindView(this, null, 1, null);

	/**
	 * Resolved once, on the first getErrorHandler call, by TypeResolver, which asks the app
	 * registry for AppSettings.
	 */
	private @NotNull final Lazy undelete = LazyKt.lazy(TypeResolver.INSTANCE);

	/**
	 * Default pool for jobs and for the callbacks setState dispatches; subclasses may return
	 * another from getExecutor.
	 */
	private @NotNull final ExecutorService executor = ContextHolder.instance.getThreads().getIoPool();

	/**
	 * Jobs that have started and not yet ended. The list is synchronized because JobRunner removes
	 * entries from executor threads, while onEvent and onActivityStateChanged iterate it while
	 * holding its lock.
	 */
	private final List<Job> jobs = Collections.synchronizedList(new ArrayList<>());

	private @NotNull final NotificationIntents notificationIntents = new NotificationIntents();

	/**
	 * Created on first use with LazyThreadSafetyMode.NONE, so the initializer runs without
	 * locking.
	 */
	private final Lazy notificationManagerHolder = LazyKt.lazy(LazyThreadSafetyMode.NONE, NotificationManagerProvider.INSTANCE);

	/**
	 * Static access for JobRunner, which is a separate class and cannot reach the private list.
	 */
	public static final List<Job> getJobs (JobFragment fragment) {
		return fragment.jobs;
	}

	/**
	 * Each startJob overload that takes no holder calls this, so every job gets its own view. The
	 * view starts hidden and is appended to the progress container.
	 */
	protected @NotNull ProgressStatusView createProgressHolder () {
		ProgressStatusView psv = inflateProgressHolder();
		psv.setVisible(false);
		getProgressView().addView(psv.getView());
		return psv;
	}

	@NotNull
	public final NotificationIntents getNotificationIntents () {
		return notificationIntents;
	}

	/**
	 * Null while detached or when the host is not a JobActivity. Callers then skip the wake lock
	 * and treat Background notification mode as foreground.
	 */
	protected @Nullable final JobActivity getJobActivity () {
		Activity act = getActivity();
		return (act instanceof JobActivity) ? (JobActivity) act : null;
	}

	protected @NotNull ExecutorService getExecutor () {
		return executor;
	}

	/**
	 * Inflates with attachToRoot false, so layout params come from the container while
	 * createProgressHolder adds the view itself. getActivity must be non-null here.
	 */
	@NotNull protected ProgressStatusView inflateProgressHolder () {
		//noinspection ConstantConditions
		View view = getActivity().getLayoutInflater().inflate(R.layout.progress_scan_progress, getProgressView(), false);
		return new ProgressStatusView(view, null, 2, null);
	}

	/**
	 * Returns true when no job is running, so the caller may proceed at once. Otherwise it shows a
	 * confirm dialog whose Abort button cancels the first job, and returns false;
	 * the answer comes later through the dialog.
	 */
	public boolean confirmAbort () {
		// Only the first job in the list is offered for cancelling; with several jobs, the others
		// keep running after Abort.
		final Job job = CollectionsKt.firstOrNull(jobs);

		if (job != null) {
			ContextHolder.instance.getBaseContext();
			ButtonsBuilder builder = new ButtonsBuilder();
			builder.title(R.string.confirmAbort);
			builder.message(R.string.abortScan);
			// Abort moves that job to Cancelled; JobRunner then skips Finished and runs onFinish
			// after the wait ends.
			builder.positiveListener(R.string.abort, new CancelOnDismiss(job));
			builder.negative(R.string.no);
			builder.create().show();
			return false;
		}

		return true;
	}

	@Override
	public void onCreate (@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this fragment contribute items to the host's options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume () {
		super.onResume();

		// Posted to the UI thread to give a dialog parked by showError another chance. If show
		// throws again, the field is not cleared and the next resume tries once more; on success
		// it is cleared, so the dialog shows only once.
		AsyncKt.runOnUi(this, new Function0<Unit>() {
			@Override
			public Unit invoke () {
				try {
					if (dialog != null)
						dialog.show();

					dialog = null;
				} catch (Exception e) {
				}
				return Unit.INSTANCE;
			}
		});
	}

	@Override
	public void onViewCreated (@NotNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The pause and resume actions subscribed here are the only events onEvent acts on.
		EventBus.subscribe2(this, true, UndeleteService.Companion.getPauseScanAction(), UndeleteService.Companion.getResumeScanAction());

		// Show reopens the host activity class as single-top in a new task. Pause and resume start
		// UndeleteService with its pause and resume actions.
		FragmentActivity activity = getActivity();
		//noinspection ConstantConditions
		Intent intent = IntentExtensions.asIntent(activity.getClass(), null, 1, null)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntents.setShow(IntentExtensions.asPendingActivity(intent, 0, 0, null, 7, null));
		notificationIntents.setPause(IntentExtensions.asPendingService(
				IntentExtensions.asIntent(UndeleteService.class, UndeleteService.Companion.getPauseScanAction()), 0, 0, null, 7, null));
		notificationIntents.setResume(IntentExtensions.asPendingService(
				IntentExtensions.asIntent(UndeleteService.class, UndeleteService.Companion.getResumeScanAction()), 0, 0, null, 7, null));
	}

	/**
	 * Called through ProgressRemover when a job ends without an onInit follow-up.
	 */
	protected void removeProgressHolder (@NotNull ProgressStatusView holder) {
		getProgressView().removeView(holder.getView());
	}

	/**
	 * The id comes from nextId and the counter moves past it; for example, the first job gets 255
	 * and the next gets 256. The id becomes the job's notification id. The Job constructor runs
	 * the init block on this thread before the job is listed or JobRunner starts, so all callbacks
	 * are in place before onStart runs.
	 */
	protected final void startJob (@NotNull ExecutorService executor, @NotNull Function1<? super Job, Unit> block,
	                               @NotNull ProgressStatusView progressHolder) {
		int id = Companion.nextId();
		requestCounter = id + 1;
		Job job = new Job(block, progressHolder, id);
		jobs.add(job);
		AsyncKt.doAsync(this, executor, new JobRunner(this, job, block, progressHolder, executor));
	}

	/**
	 * Uses the fragment's executor and a new progress view; ErrorReporter's retry uses this
	 * overload.
	 */
	public final void startJob (@NotNull Function1<? super Job, Unit> block) {
		ProgressStatusView progressHolder = createProgressHolder();
		startJob(getExecutor(), block, progressHolder);
	}

	/**
	 * Same as above, but with a caller-chosen executor for the job body; setState callbacks still
	 * use getExecutor().
	 */
	public final void startJob (@NotNull ExecutorService executor, @NotNull Function1<? super Job, Unit> block) {
		startJob(executor, block, createProgressHolder());
	}

	/**
	 * Default-argument bridge. Bit 4 of mask selects R.string.retry for retryRes and bit 8 selects
	 * R.string.close for closeRes, so mask 12 replaces both. A non-null marker is refused with
	 * UnsupportedOperationException.
	 */
	public static void showError (JobFragment $receiver, Exception e, Function0<Unit> retry,
	                              int retryRes, int closeRes, int mask, Object marker) {
		if (marker != null)
			throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showError");

		if ((mask & 4) != 0)
			retryRes = R.string.retry;

		if ((mask & 8) != 0)
			closeRes = R.string.close;

		$receiver.showError(e, retry, retryRes, closeRes);
	}

	public final void showError (@NotNull Exception e, @NotNull final Function0<Unit> retry, int retryRes, int closeRes) {
		// Only an UndeleteException supplies a message and a retry flag. Any other exception, or a
		// null message, shows the unknown-error text and counts as not retryable.
		UndeleteException ue = (e instanceof UndeleteException) ? (UndeleteException) e : null;
		final boolean canRetry = ue != null && ue.isRetryable();
		String error = ue != null ? ue.getMessage() : null;
		if (error == null)
			error = ContextHolder.instance.getString(R.string.unknown_error);

		ContextHolder.instance.getBaseContext();
		ButtonsBuilder builder = new ButtonsBuilder();
		builder.title(R.string.error);
		builder.message(error);
		// When canRetry is false, the dialog can be dismissed and gets a positive button that
		// calls retry. When canRetry is true, it cannot be cancelled, has only the close button,
		// and closing finishes the activity.
		builder.cancelable(!canRetry);

		if (!canRetry)
			builder.positiveListener(retryRes, new Function1<DialogInterface, Unit>() {
				@Override
				public Unit invoke (@NotNull DialogInterface $receiver) {
					retry.invoke();
					return Unit.INSTANCE;
				}
			});

		builder.negativeListener(closeRes, new Function1<DialogInterface, Unit>() {
			@Override
			public Unit invoke (@NotNull DialogInterface $receiver) {
				if (canRetry) {
					Activity a = getActivity();
					if (a != null)
						a.finish();
				}
				return Unit.INSTANCE;
			}
		});

		// The dialog is built on the calling thread, but show is posted to the UI thread, where a
		// failing show is caught.
		final AlertDialog dialog = builder.create();

		AsyncKt.runOnUi(this, new Function0<Unit>() {
			@Override
			public Unit invoke () {
				try {
					dialog.show();
				} catch (Exception e) {
					// kept so that onResume can show it later
					JobFragment.this.dialog = dialog;
				}
				return Unit.INSTANCE;
			}
		});
	}

	/**
	 * Detached jobs follow the activity: Background pauses them and Active sets them to Running.
	 * Attached jobs keep running and only refresh their notification, which is what notification
	 * mode Background needs. A Pending detached job set to Running gets no onResume, because
	 * setState runs it only after Paused.
	 */
	public final void onActivityStateChanged (@NotNull JobActivity.ActivityState state) {
		synchronized (jobs) {
			switch (state) {
				case Background:
					for (Job job : jobs)
						if (job.isDetached())
							job.setState(TaskState.Paused);
						else
							job.updateNotification(false);
					break;

				case Active:
					for (Job job : jobs)
						if (job.isDetached())
							job.setState(TaskState.Running);
						else
							job.updateNotification(false);
					break;
			}
		}
	}

	@Override
	public void onEvent (@NotNull String event, @Nullable Object[] params) {
		// Bus events reach every job, attached or detached. setState skips callbacks when the
		// state is unchanged, so a repeated pause runs onPause only once.
		synchronized (jobs) {
			if (event.equals(UndeleteService.Companion.getPauseScanAction())) {
				for (Job job : jobs)
					job.setState(TaskState.Paused);
			}
			else if (event.equals(UndeleteService.Companion.getResumeScanAction()))
				for (Job job : jobs)
					job.setState(TaskState.Running);
		}
	}

	private NotificationManagerCompat getNotificationManager () {
		return (NotificationManagerCompat) notificationManagerHolder.getValue();
	}

	/**
	 * Returns the AppSettings built by TypeResolver on first call; later calls reuse it.
	 */
	public final @NotNull AppSettings getErrorHandler () {
		return (AppSettings) undelete.getValue();
	}

	protected @NotNull final ViewGroup getProgressView () {
		return (ViewGroup) progressViewProperty.getValue(this, progressViewProperties[0]);
	}

	/**
	 * Per-run state: callbacks set by the init block, a TaskState driven by setState, a progress
	 * view and a notification id. The Job is created by startJob on the caller's thread, while
	 * JobRunner polls its state from an executor thread.
	 */
	public final class Job {
		/**
		 * Metadata for the notNull delegate behind notificationBuilder.
		 */
		static final KProperty[] jobProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Job.class,
				"notificationBuilder", "getNotificationBuilder()Lfahrbot/apps/undelete/ui/base/JobNotificationBuilder;", 0))};

		/**
		 * Follow-up block. When it is non-null, JobRunner starts it as a new job in the same
		 * progress view after this one ends.
		 */
		private @Nullable Function1<? super Job, Unit> onInit;
		/**
		 * Read by JobRunner after onStart; only when true does the runner wait for the state to
		 * leave Running and Paused.
		 */
		private boolean started;
		/**
		 * elapsedRealtime of the last throttled notification post. It is reset to 0 by an
		 * unthrottled post, so the next throttled call is let through.
		 */
		private long startTime;
		/**
		 * True while this job's notification is posted, so cancel is issued only for a
		 * notification that was shown.
		 */
		private boolean notificationShown;
		/**
		 * Marks a job that onActivityStateChanged pauses and resumes together with the activity.
		 */
		private boolean detached;
		private @NotNull final ProgressStatusView progress;
		private final int notificationId;
		/**
		 * Every callback defaults to a no-op singleton, so it can be invoked without a null check.
		 * The init block replaces only the ones it needs.
		 */
		private @NotNull Function0<Unit> onStart = FinishIgnoreAction.INSTANCE;
		private @NotNull Function1<? super Exception, Unit> onError = ErrorIgnoreAction.INSTANCE;
		private @NotNull Function0<Unit> onCancel = IdleAction.INSTANCE;
		private @NotNull Function0<Unit> onPause = ResumeIgnoreAction.INSTANCE;
		private @NotNull Function0<Unit> onResume = StartIgnoreAction.INSTANCE;
		private @NotNull Function0<Unit> onFinish = DoneAction.INSTANCE;
		private @NotNull Function1<? super InstanceIdProvider, Unit> onNotification = ProgressIgnoreAction.INSTANCE;
		/**
		 * Minimum gap in ms between throttled notification posts. With 600, a throttled update
		 * within 600 ms of the last throttled post is dropped.
		 */
		private long timeout = 600;
		/**
		 * Set once in the constructor after init runs; the notNull delegate throws if it is read
		 * earlier.
		 */
		private final ReadWriteProperty<Object, InstanceIdProvider> notificationBuilder = Delegates.INSTANCE.notNull();
		/**
		 * Volatile, because writes from the UI, the event bus or the job must be seen by
		 * JobRunner's polling loop.
		 */
		private volatile @NotNull TaskState state;

		/**
		 * init runs before the notification builder exists, so it must not call setState, an
		 * update method or getNotificationMode. The onNotification it sets is passed to the
		 * InstanceIdProvider built next. getActivity must be non-null, so the fragment has to be
		 * attached.
		 */
		public Job (@NotNull Function1<? super Job, Unit> init, @NotNull ProgressStatusView progress, int notificationId) {
			this.progress = progress;
			this.notificationId = notificationId;
			state = TaskState.Pending;
			init.invoke(this);

			//noinspection ConstantConditions
			setNotificationBuilder(new InstanceIdProvider(getActivity().getApplicationContext(), onNotification));
			progress.setNotificationBuilders(getNotificationBuilder().getBuilders());
		}

		public @NotNull Function0<Unit> getOnCancel () {
			return onCancel;
		}

		public @NotNull Function0<Unit> getOnFinish () {
			return onFinish;
		}

		public void setOnInit (@Nullable Function1<? super Job, Unit> onInit) {
			this.onInit = onInit;
		}

		@SuppressWarnings("unchecked")
		public @Nullable Function1<Job, Unit> getOnInit () {
			return (Function1<Job, Unit>) onInit;
		}

		public @NotNull AdVisibility getNotificationMode () {
			return getNotificationBuilder().getShowCondition();
		}

		public @NotNull
		final Function0<Unit> getOnPause () {
			return onPause;
		}

		public @NotNull ProgressStatusView getProgress () {
			return progress;
		}

		public @NotNull Function0<Unit> getOnResume () {
			return onResume;
		}

		public @NotNull Function0<Unit> getOnStart () {
			return onStart;
		}

		public boolean isDetached () {
			return detached;
		}

		public @NotNull TaskState getState () {
			return state;
		}

		public boolean isStarted () {
			return started;
		}

		public boolean isCancelled () {
			return state == TaskState.Cancelled;
		}

		public boolean isPaused () {
			return state == TaskState.Paused;
		}

		/**
		 * Pending counts as active, so a job that is queued but not yet started reports true.
		 */
		public boolean isActive () {
			return state == TaskState.Running || state == TaskState.Pending;
		}

		/**
		 * Blocks until the state is Running, Finished or Cancelled; sets nothing itself.
		 */
		public void resume () {
			// Returns at once if the job is already Finished or Cancelled.
			awaitState(TaskState.Running);
		}

		/**
		 * Order: the builder is configured for the new state, the value is stored, then the
		 * notification is refreshed even when the state is unchanged. Callbacks fire only on a
		 * real change: Paused marks the view and runs onPause, Paused to Running resumes the timer
		 * and runs onResume, and Cancelled runs onCancel. Pending to Running and any move to
		 * Finished add nothing.
		 */
		public void setState (@NotNull TaskState value) {
			getNotificationBuilder().applyConfig(value);

			TaskState last = state;
			state = value;
			updateNotification(false);

			if (last != state)
				switch (value) {
					case Paused:
						progress.markPaused();
						// Callbacks go to the executor, so setState returns without waiting and
						// the callback may run while the caller continues.
						AsyncKt.doAsync(JobFragment.this, getExecutor(), new Function1<WeakContextRunner<JobFragment>, Unit>() {
							@Override
							public Unit invoke (@NotNull WeakContextRunner<JobFragment> $receiver) {
								onPause.invoke();
								return Unit.INSTANCE;
							}
						});
						break;

					case Running:
						switch (last) {
							case Paused:
								progress.resumeTimer();
								AsyncKt.doAsync(JobFragment.this, getExecutor(), new Function1<WeakContextRunner<JobFragment>, Unit>() {
									@Override
									public Unit invoke (@NotNull WeakContextRunner<JobFragment> $receiver) {
										onResume.invoke();
										return Unit.INSTANCE;
									}
								});
								break;
						}
						break;

					case Cancelled:
						AsyncKt.doAsync(JobFragment.this, getExecutor(), new Function1<WeakContextRunner<JobFragment>, Unit>() {
							@Override
							public Unit invoke (@NotNull WeakContextRunner<JobFragment> $receiver) {
								onCancel.invoke();
								return Unit.INSTANCE;
							}
						});
						break;
				}
		}

		public void setDetached (boolean value) {
			detached = value;
		}

		@SuppressWarnings("unchecked")
		public @NotNull Function1<Exception, Unit> getOnError () {
			return (Function1<Exception, Unit>) onError;
		}

		public void setOnResume (@NotNull Function0<Unit> block) {
			onResume = block;
		}

		public void setOnStart (@NotNull Function0<Unit> block) {
			onStart = block;
		}

		public void setOnFinish (@NotNull Function0<Unit> block) {
			onFinish = block;
		}

		public void setOnPause (@NotNull Function0<Unit> block) {
			onPause = block;
		}

		public void setOnNotification (@NotNull Function1<? super InstanceIdProvider, Unit> block) {
			onNotification = block;
		}

		/**
		 * Polls every 500 ms and blocks the caller, so keep it off the UI thread. Finished or
		 * Cancelled also ends the wait.
		 */
		public final void awaitState (@NotNull TaskState state) {
			// The requested state is checked before the end states. For example,
			// awaitState(Paused) on a Running job sleeps until the job is paused, finished or
			// cancelled.
			for (;;) {
				if (state == this.state || this.state == TaskState.Finished || this.state == TaskState.Cancelled)
					break;

				SystemClock.sleep(500);
			}
		}

		/**
		 * Throttle example: with the last throttled post at 10000, a call at 10400 gives 400 <=
		 * 600 and is dropped. A call at 10700 passes and stores 10700. Unthrottled calls always
		 * pass and store 0.
		 */
		public void updateNotification (boolean throttleDelay) {
			if (getNotificationMode() == AdVisibility.Never)
				return;

			if (throttleDelay && SystemClock.elapsedRealtime() - startTime <= timeout)
				return;
			startTime = throttleDelay ? SystemClock.elapsedRealtime() : 0;

			// A state with no configured notification removes any posted one and stops here.
			if (!getNotificationBuilder().isConfigured(state)) {
				if (notificationShown)
					getNotificationManager().cancel(notificationId);
				notificationShown = false;
				return;
			}

			//noinspection ConstantConditions
			switch (getNotificationMode()) {
				case Always:
					notificationShown = true;
					getNotificationBuilder().applyConfig(state);
					Notification notification = getNotificationBuilder().builderFor(state).build();
					getNotificationManager().notify(notificationId, notification);
					break;

				case Background:
					JobActivity act = getJobActivity();
					if (act != null && act.getState() == JobActivity.ActivityState.Background) {
						notificationShown = true;
						getNotificationBuilder().applyConfig(state);
						notification = getNotificationBuilder().builderFor(state).build();
						getNotificationManager().notify(notificationId, notification);
					}
					else {
						if (notificationShown)
							getNotificationManager().cancel(notificationId);
						notificationShown = false;
					}
					break;
			}
		}

		public void setOnError (@NotNull Function1<? super Exception, Unit> block) {
			onError = block;
		}

		public void setOnCancel (@NotNull Function0<Unit> block) {
			onCancel = block;
		}

		/**
		 * Default-argument bridge. Mask bits follow parameter position after the receiver: bit 4
		 * (showProgress) and bit 8 (throttle) each default to true. marker is not read.
		 */
		public static void updateProgress (Job job, int total, int percent, boolean showProgress, boolean throttle,
		                                   int mask, Object marker) {
			job.updateProgress(total, percent, (mask & 4) != 0 ? true : showProgress, (mask & 8) != 0 ? true : throttle);
		}

		/**
		 * Every progress update also refreshes the notification, throttled or not as the caller
		 * asks.
		 */
		public void updateProgress (int total, int percent, boolean showProgress, boolean throttle) {
			progress.updateProgressAndStatusRes(total, percent, showProgress);
			updateNotification(throttle);
		}

		/**
		 * Bit 8 of mask defaults throttle to true.
		 */
		public static void updateProgress (Job job, int total, int percent, CharSequence eta, boolean throttle,
		                                   int mask, Object marker) {
			job.updateProgress(total, percent, eta, (mask & 8) != 0 ? true : throttle);
		}

		public void updateProgress (int total, int percent, @NotNull CharSequence eta, boolean throttle) {
			progress.updateProgressStatusResAndEta(total, percent, eta);
			updateNotification(throttle);
		}

		public static void updateProgress (Job job, int total, CharSequence status, CharSequence eta, boolean throttle,
		                                   int mask, Object marker) {
			job.updateProgress(total, status, eta, (mask & 8) != 0 ? true : throttle);
		}

		public void updateProgress (int total, @NotNull CharSequence status, @NotNull CharSequence eta, boolean throttle) {
			progress.updateProgressStatusEta(total, status, eta);
			updateNotification(throttle);
		}

		public static void updateProgress (Job job, float percentDone, CharSequence status, CharSequence eta,
		                                   boolean throttle, int mask, Object marker) {
			job.updateProgress(percentDone, status, eta, (mask & 8) != 0 ? true : throttle);
		}

		public void updateProgress (float percentDone, @NotNull CharSequence status, @NotNull CharSequence eta, boolean throttle) {
			progress.updatePercentStatusEta(percentDone, status, eta);
			updateNotification(throttle);
		}

		/**
		 * Here showProgress is the second parameter, so its bit is 2 and throttle's is 4, unlike
		 * the updateProgress bridges.
		 */
		public static void updatePercent (Job job, float percentDone, boolean showProgress, boolean throttle,
		                                  int mask, Object marker) {
			job.updatePercent(percentDone, (mask & 2) != 0 ? true : showProgress, (mask & 4) != 0 ? true : throttle);
		}

		public void updatePercent (float percentDone, boolean showProgress, boolean throttle) {
			progress.updatePercent(percentDone, showProgress);
			updateNotification(throttle);
		}

		public void updateProgress (float percentDone, @NotNull CharSequence status, boolean showProgress, boolean throttle) {
			progress.updatePercentWithStatus(percentDone, status, showProgress);
			updateNotification(throttle);
		}

		/**
		 * Writes through the notNull delegate; only the constructor calls it.
		 */
		private void setNotificationBuilder (InstanceIdProvider value) {
			notificationBuilder.setValue(this, jobProperties[0], value);
		}

		private InstanceIdProvider getNotificationBuilder () {
			return notificationBuilder.getValue(this, jobProperties[0]);
		}
	}

	/**
	 * Holds the three PendingIntents for job notifications, filled in by onViewCreated.
	 */
	public final class NotificationIntents {
		/**
		 * Index order is show 0, pause 1, resume 2; each getter and setter must use its own index.
		 */
		static final KProperty[] intentProperties = {
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(NotificationIntents.class, "show",
						"getShow()Landroid/app/PendingIntent;", 0)),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(NotificationIntents.class, "pause",
						"getPause()Landroid/app/PendingIntent;", 0)),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(NotificationIntents.class, "resume",
						"getResume()Landroid/app/PendingIntent;", 0))};

		private @NotNull final ReadWriteProperty<Object, PendingIntent> showIntent, pauseIntent, resumeIntent;

		/**
		 * Each getter throws IllegalStateException until its setter runs.
		 */
		public NotificationIntents () {
			showIntent = Delegates.INSTANCE.notNull();
			pauseIntent = Delegates.INSTANCE.notNull();
			resumeIntent = Delegates.INSTANCE.notNull();
		}

		public @NotNull PendingIntent getPause () {
			return pauseIntent.getValue(this, intentProperties[1]);
		}

		public void setPause (@NotNull PendingIntent intent) {
			pauseIntent.setValue(this, intentProperties[1], intent);
		}

		public @NotNull PendingIntent getResume () {
			return resumeIntent.getValue(this, intentProperties[2]);
		}

		public void setResume (@NotNull final PendingIntent intent) {
			resumeIntent.setValue(this, intentProperties[2], intent);
		}

		public @NotNull PendingIntent getShow () {
			return showIntent.getValue(this, intentProperties[0]);
		}

		public void setShow (@NotNull PendingIntent intent) {
			showIntent.setValue(this, intentProperties[0], intent);
		}
	}

	public static final class Companion {
		private Companion () {
		}

		/**
		 * Returns the counter without advancing it; startJob stores id + 1. For example, 0xFFFFFF
		 * (16777215) is still returned, then the next call sees 16777216 and starts over at 0.
		 */
		private int nextId () {
			// restart from zero once the id no longer fits in 24 bits
			if (requestCounter > 0xFFFFFF)
				requestCounter = 0;

			return requestCounter;
		}
	}
}
