/*
 * Drives a progress panel made of a bar, status text, percent text and ETA text, plus the panel's
 * visibility. It can also copy the same values into notification builders. Each setter sends its
 * value into a channel registered on a handler from the shared threads holder, and that channel's
 * callback applies the value to its widget. The setters also keep queuedMax, queuedProgress and
 * queuedIndeterminate, so later comparisons and builder updates use the last value sent rather
 * than what the bar currently shows. The update* methods combine progress, percent text, status
 * and ETA, and always finish by making the panel visible. The ETA comes from the time spent since
 * timing began, which markPaused and resumeTimer can shift.
 */
package fennevio.apps.undelete.ui.base;

import android.content.ContextWrapper;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import fennevio.apps.undelete.core.ui.R;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import tiny.lib.kt.actions.ViewExtensions;
import tiny.lib.kt.dialog.Threads;
import tiny.lib.kt.dialog.ContextHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProgressStatusView extends ContextWrapper implements ProgressDisplay {

    @NotNull
    private final View view;

    @NotNull
    @Override
    public View getView() {
        return this.view;
    }

    /**
     * When non-null, every text and progress setter also writes its value into each builder. This
     * class only updates the builders and never posts a notification.
     */
    private @Nullable Iterable<? extends NotificationCompat.Builder> notificationBuilders;

    /**
     * Only later setter calls reach the new builders. Values set earlier are not replayed into
     * them.
     */
    public final void setNotificationBuilders(@Nullable Iterable<? extends NotificationCompat.Builder> notificationBuilders) {
        this.notificationBuilders = notificationBuilders;
    }

    @NotNull
    private final ProgressBar progressBar;

    @NotNull
    public final ProgressBar getProgressBar() {
        return progressBar;
    }

    @NotNull
    private final TextView etaText;

    @NotNull
    public final TextView getEtaText() {
        return etaText;
    }

    /**
     * Reads the widget itself, not queuedIndeterminate.
     */
    public final boolean isIndeterminate() {
        return progressBar.isIndeterminate();
    }

    public final void setStatusTextRes(int i) {
        setStatusText(getString(i));
    }

    @NotNull
    private final TextView progressText;

    @NotNull
    public final TextView getProgressText() {
        return progressText;
    }

    /**
     * Both hold SystemClock.elapsedRealtime milliseconds. A startTime of 0 means timing has not
     * begun, and setProgress2 and resumeTimer both test for that.
     */
    private long pauseTime;
    private long startTime;

    public final int getProgress() {
        // Returns -1 while the bar is indeterminate, which matches the value setProgress2 treats
        // as the reset signal.
        return progressBar.isIndeterminate() ? -1 : progressBar.getProgress();
    }

    /**
     * One buffer, reused on each formatEta call, that DateUtils.formatElapsedTime formats into.
     */
    private final StringBuilder etaBuilder;
    /**
     * Owns every channel below. Each channel forwards its values to a single widget callback.
     */
    private final Threads.LooperHandler store;
    private final Threads.LooperHandler.HandlerChannel<Integer> progressValue;
    private final Threads.LooperHandler.HandlerChannel<Integer> maxValue;
    private final Threads.LooperHandler.HandlerChannel<Boolean> indeterminateValue;
    private final Threads.LooperHandler.HandlerChannel<CharSequence> statusValue;
    private final Threads.LooperHandler.HandlerChannel<CharSequence> progressTextValue;
    private final Threads.LooperHandler.HandlerChannel<CharSequence> etaValue;
    private final Threads.LooperHandler.HandlerChannel<Boolean> visibilityValue;

    /**
     * Any estimate of 0 or less counts as unknown and comes back as -1. This includes the initial
     * -1 and the exact 0 computed when progress equals max.
     */
    public final long getEstimatedRemaining() {
        long l = this.estimatedRemaining;
        if (l <= 0) {
            l = -1;
        }
        return l;
    }

    @NotNull
    public final CharSequence formatEta() {
        if (getEstimatedRemaining() >= 0) {
            String elapsedTime = DateUtils.formatElapsedTime(this.etaBuilder, getEstimatedRemaining() / 1000);
            return elapsedTime;
        }
        String string = getString(R.string.calculating);
        return string;
    }

    @NotNull
    private final TextView statusText;

    @NotNull
    public final TextView getStatusText() {
        return statusText;
    }

    public final boolean isVisible() {
        // Reads the view's current visibility. GONE and INVISIBLE both count as not visible.
        return getView().getVisibility() == View.VISIBLE;
    }

    /**
     * Must come before resumeTimer, which measures the pause from this stamp.
     */
    public final void markPaused() {
        this.pauseTime = SystemClock.elapsedRealtime();
    }

    /**
     * Moves startTime forward by the length of the pause, so paused time does not lower the
     * progress rate. For example, a start of 10000, a pause at 30000 and a resume at 45000 give a
     * new start of 25000. Nothing moves if timing has not begun.
     */
    public final void resumeTimer() {
        long j = this.startTime;
        if (j != 0) {
            this.startTime = j + (SystemClock.elapsedRealtime() - this.pauseTime);
        }
    }

    /**
     * The text goes to the ETA line and to each builder's content text.
     */
    public final void setEta(@Nullable CharSequence text) {
        this.etaValue.send(text);
        Iterable<? extends NotificationCompat.Builder> iterable = this.notificationBuilders;
        if (iterable != null) {
            for (NotificationCompat.Builder builder : iterable) {
                builder.setContentText(text);
            }
        }
    }

    /**
     * The text goes to the status line and to each builder's content title.
     */
    public final void setStatusText(@Nullable CharSequence text) {
        this.statusValue.send(text);
        Iterable<? extends NotificationCompat.Builder> iterable = this.notificationBuilders;
        if (iterable != null) {
            for (NotificationCompat.Builder builder : iterable) {
                builder.setContentTitle(text);
            }
        }
    }

    /**
     * queuedMax feeds the ETA formula and the builders' progress. Builders pick up the new max
     * only on the next setProgress2 call.
     */
    public final void setMax2(int i) {
        this.queuedMax = i;
        this.maxValue.send(Integer.valueOf(i));
    }

    private long estimatedRemaining;
    private int queuedMax;
    private int queuedProgress;
    private boolean queuedIndeterminate;

    /**
     * A negative value makes the bar indeterminate, and a value of 0 or more makes it determinate.
     * This runs first, so the comparison below already sees the new flag. Only -1 takes the reset
     * path.
     */
    public final void setProgress2(int i) {
        setIndeterminate2(i < 0);
        // Reset path: the bar goes to 0, the builders get progress 0 with the indeterminate flag,
        // and the clock is cleared so the next value restarts timing.
        if (i == -1) {
            this.progressValue.send(0);
            this.queuedProgress = 0;
            Iterable<? extends NotificationCompat.Builder> iterable = this.notificationBuilders;
            if (iterable != null) {
                for (NotificationCompat.Builder builder : iterable) {
                    builder.setProgress(this.queuedMax, 0, this.queuedIndeterminate);
                }
            }
            this.startTime = 0;
            return;
        }
        // Compares against the last queued value, so a repeated value skips the ETA update and
        // the builders.
        if (i != (this.queuedIndeterminate ? -1 : this.queuedProgress)) {
            // The first value after a reset, or an explicit 0, starts the clock and leaves the
            // estimate unknown. Later values work out (max - i) * elapsed / i. For example, max
            // 100, i 25 and 20000 ms elapsed give 75 * 20000 / 25 = 60000 ms left.
            if (this.startTime == 0 || i == 0) {
                this.startTime = SystemClock.elapsedRealtime();
                this.estimatedRemaining = -1;
            } else {
                // Extrapolates the remaining time from the time spent per progress unit so far
                this.estimatedRemaining = Math.round((double) (this.queuedMax - i) * (SystemClock.elapsedRealtime() - this.startTime) / i);
            }
            // Sent only when the value changed, so the bar, queuedProgress and the builders stay
            // in step.
            this.progressValue.send(i);
            this.queuedProgress = i;
            Iterable<? extends NotificationCompat.Builder> iterable = this.notificationBuilders;
            if (iterable != null) {
                for (NotificationCompat.Builder builder : iterable) {
                    builder.setProgress(this.queuedMax, i, this.queuedIndeterminate);
                }
            }
        }
    }

    public final int getMax() {
        return progressBar.getMax();
    }

    public final void setEtaRes(int i) {
        setEta(getString(i));
    }

    /**
     * With max 100 the progress value already is a percent and is shown as an integer, with
     * negatives shown as 0. Any other max goes to setPercentValue, which scales by max.
     */
    public final void setPercent(int i) {
        if (getMax() == 100) {
            if (i < 0) {
                String string = getString(R.string.status_percents_int, String.valueOf(0));
                this.progressTextValue.send(string);
                Iterable<? extends NotificationCompat.Builder> iterable = this.notificationBuilders;
                if (iterable != null) {
                    for (NotificationCompat.Builder builder : iterable) {
                        builder.setContentInfo(string);
                    }
                }
            } else {
                String string2 = getString(R.string.status_percents_int, String.valueOf(i));
                this.progressTextValue.send(string2);
                Iterable<? extends NotificationCompat.Builder> iterable2 = this.notificationBuilders;
                if (iterable2 != null) {
                    for (NotificationCompat.Builder builder2 : iterable2) {
                        builder2.setContentInfo(string2);
                    }
                }
            }
        } else {
            setPercentValue((float) i);
        }
    }

    /**
     * Scales the raw value to a percent of the bar's max. For example, 50 with max 200 gives 25.0.
     * Negative input shows 0.0. The max is read from the widget, not queuedMax.
     */
    public final void setPercentValue(float f) {
        if (f < 0) {
            String string = getString(R.string.status_percents_float, Float.valueOf(0.0f));
            this.progressTextValue.send(string);
            Iterable<? extends NotificationCompat.Builder> iterable = this.notificationBuilders;
            if (iterable != null) {
                for (NotificationCompat.Builder builder : iterable) {
                    builder.setContentInfo(string);
                }
            }
        } else {
            float max = (f / ((float) getMax())) * 100.0f;
            String string2 = getString(R.string.status_percents_float, Float.valueOf(max));
            this.progressTextValue.send(string2);
            Iterable<? extends NotificationCompat.Builder> iterable2 = this.notificationBuilders;
            if (iterable2 != null) {
                for (NotificationCompat.Builder builder2 : iterable2) {
                    builder2.setContentInfo(string2);
                }
            }
        }
    }

    /**
     * queuedIndeterminate decides what setProgress2 compares against and the flag the builders
     * receive.
     */
    public final void setIndeterminate2(boolean indeterminate) {
        this.queuedIndeterminate = indeterminate;
        this.indeterminateValue.send(Boolean.valueOf(indeterminate));
    }


    /**
     * The callback changes visibility only when it differs, and hidden means GONE, so the panel
     * takes no layout space.
     */
    public final void setVisible(boolean visible) {
        this.visibilityValue.send(Boolean.valueOf(visible));
    }

    /**
     * Formats the string resource with the given arguments and sends it to the ETA line and the
     * builders' content text, not the status line.
     */
    public final void setFormattedStatus(int i, @NotNull Object... varArg) {
        setEta(getString(i, Arrays.copyOf(varArg, varArg.length)));
    }

    public final void updateEta() {
        // Wraps the formatted estimate in the ETA resource string, so it uses whatever estimate
        // the last setProgress2 call computed.
        setEta(getString(R.string.eta, formatEta()));
    }

    /**
     * setProgress2 runs before updateEta so that the ETA uses the estimate for this value. If z is
     * false, the ETA text stays as it was.
     */
    public final void updateProgress(int i, boolean z) {
        setProgress2(i);
        setPercent(i);
        if (z) {
            updateEta();
        }
        setVisible(true);
    }

    /**
     * Does the same as updateProgress and also sets the status line to the given text.
     */
    public final void updateProgressWithStatus(int i, @NotNull CharSequence charSequence, boolean z) {
        setProgress2(i);
        setPercent(i);
        setStatusText(charSequence);
        if (z) {
            updateEta();
        }
        setVisible(true);
    }

    /**
     * Same as updateProgressWithStatus, except the status comes from a string resource.
     */
    public final void updateProgressAndStatusRes(int i, int i2, boolean z) {
        setProgress2(i);
        setPercent(i);
        setStatusTextRes(i2);
        if (z) {
            updateEta();
        }
        setVisible(true);
    }

    /**
     * Takes the ETA text from the caller, so no estimate is formatted.
     */
    public final void updateProgressStatusResAndEta(int i, int i2, @NotNull CharSequence charSequence) {
        setProgress2(i);
        setPercent(i);
        setStatusTextRes(i2);
        setEta(charSequence);
        setVisible(true);
    }

    public final void updateProgressStatusEta(int i, @NotNull CharSequence charSequence, @NotNull CharSequence charSequence2) {
        setProgress2(i);
        setPercent(i);
        setStatusText(charSequence);
        setEta(charSequence2);
        setVisible(true);
    }

    /**
     * Status and ETA both come from string resources, so the computed estimate is never shown.
     */
    public final void updateAll(int i, int i2, int i3) {
        setProgress2(i);
        setPercent(i);
        setStatusTextRes(i2);
        setEtaRes(i3);
        setVisible(true);
    }

    /**
     * The bar gets the value truncated toward zero, while the text keeps the fraction. For
     * example, 42.7 puts 42 on the bar and shows 42.7 scaled by max.
     */
    public final void updatePercent(float f, boolean z) {
        setProgress2((int) f);
        setPercentValue(f);
        if (z) {
            updateEta();
        }
        setVisible(true);
    }

    /**
     * Same as updatePercent, with a status text added.
     */
    public final void updatePercentWithStatus(float f, @NotNull CharSequence charSequence, boolean z) {
        setProgress2((int) f);
        setPercentValue(f);
        setStatusText(charSequence);
        if (z) {
            updateEta();
        }
        setVisible(true);
    }

    /**
     * The caller supplies the status and ETA texts, so no estimate is formatted.
     */
    public final void updatePercentStatusEta(float f, @NotNull CharSequence charSequence, @NotNull CharSequence charSequence2) {
        setProgress2((int) f);
        setPercentValue(f);
        setStatusText(charSequence);
        setEta(charSequence2);
        setVisible(true);
    }

    /**
     * Wraps the application context, so getString resolves resources through it rather than
     * through the view's own context. All four child widgets must be inside view.
     */
    public ProgressStatusView(@NotNull View view, @Nullable Iterable<? extends NotificationCompat.Builder> iterable) {
        super(view.getContext().getApplicationContext());
        this.view = view;
        this.notificationBuilders = iterable;
        this.progressBar = (ProgressBar) ViewExtensions.findViewByIdEx(getView(), R.id.statusProgress);
        this.statusText = (TextView) ViewExtensions.findViewByIdEx(getView(), R.id.statusText);
        this.progressText = (TextView) ViewExtensions.findViewByIdEx(getView(), R.id.progressText);
        this.etaText = (TextView) ViewExtensions.findViewByIdEx(getView(), R.id.etaText);
        this.etaBuilder = new StringBuilder();
        // Each register call binds one channel to a callback that updates one widget. The setters
        // only ever send through these channels.
        this.store = Threads.newHandler$default(ContextHolder.instance.getThreads(), (Looper) null, 1, (Object) null);
        Function1<Integer, Unit> progressSetter = new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer num) {
                invoke(num.intValue());
                return Unit.INSTANCE;
            }

            public final void invoke(int i) {
                getProgressBar().setProgress(i);
            }
        };
        this.progressValue = Threads.LooperHandler.register$default(this.store, 0, progressSetter, 1, null);
        Function1<Integer, Unit> maxSetter = new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer num) {
                invoke(num.intValue());
                return Unit.INSTANCE;
            }

            public final void invoke(int i) {
                getProgressBar().setMax(i);
            }
        };
        this.maxValue = Threads.LooperHandler.register$default(this.store, 0, maxSetter, 1, null);
        Function1<Boolean, Unit> indeterminateSetter = new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean bool) {
                invoke(bool.booleanValue());
                return Unit.INSTANCE;
            }

            public final void invoke(boolean z) {
                getProgressBar().setIndeterminate(z);
            }
        };
        this.indeterminateValue = Threads.LooperHandler.register$default(this.store, 0, indeterminateSetter, 1, null);
        Function1<CharSequence, Unit> statusSetter = new Function1<CharSequence, Unit>() {
            @Override
            public Unit invoke(@Nullable CharSequence charSequence) {
                getStatusText().setText(charSequence);
                return Unit.INSTANCE;
            }
        };
        this.statusValue = Threads.LooperHandler.register$default(this.store, 0, statusSetter, 1, null);
        Function1<CharSequence, Unit> progressTextSetter = new Function1<CharSequence, Unit>() {
            @Override
            public Unit invoke(@Nullable CharSequence charSequence) {
                getProgressText().setText(charSequence);
                return Unit.INSTANCE;
            }
        };
        this.progressTextValue = Threads.LooperHandler.register$default(this.store, 0, progressTextSetter, 1, null);
        Function1<CharSequence, Unit> etaSetter = new Function1<CharSequence, Unit>() {
            @Override
            public Unit invoke(@Nullable CharSequence charSequence) {
                getEtaText().setText(charSequence);
                return Unit.INSTANCE;
            }
        };
        this.etaValue = Threads.LooperHandler.register$default(this.store, 0, etaSetter, 1, null);
        Function1<Boolean, Unit> visibilitySetter = new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean bool) {
                invoke(bool.booleanValue());
                return Unit.INSTANCE;
            }

            public final void invoke(boolean z) {
                // Skips setVisibility when the view is already in the requested state.
                if (isVisible() != z) {
                    getView().setVisibility(z ? View.VISIBLE : View.GONE);
                }
            }
        };
        this.visibilityValue = Threads.LooperHandler.register$default(this.store, 0, visibilitySetter, 1, null);
        // Seeding from the bar's current state makes the first setProgress2 comparison and the
        // first builder update match what the bar shows.
        this.estimatedRemaining = -1;
        this.queuedMax = progressBar.getMax();
        this.queuedProgress = progressBar.getProgress();
        this.queuedIndeterminate = progressBar.isIndeterminate();
    }

    /**
     * For the Kotlin default-argument form, bit 2 of the mask replaces the builders with null.
     */
    public ProgressStatusView(View view, Iterable iterable, int i, DefaultConstructorMarker marker) {
        this(view, (i & 2) != 0 ? null : iterable);
    }
}
