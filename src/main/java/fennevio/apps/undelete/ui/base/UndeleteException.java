/*
 * Runtime exception carrying a retryable flag, built either from a message string or from a string
 * resource looked up through ContextHolder.
 */
package fennevio.apps.undelete.ui.base;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import tiny.lib.kt.dialog.ContextHolder;

/**
 * Exception wrapper for Undelete-specific failures.
 */
public final class UndeleteException extends RuntimeException {
    private final boolean retryable;

    public UndeleteException(@NotNull String msg, boolean retryable) {
        super(msg);
        this.retryable = retryable;
    }

    public final boolean isRetryable() {
        return retryable;
    }

    public UndeleteException(int messageRes, boolean retryable) {
        this(ContextHolder.instance.getString(messageRes), retryable);
    }

    // Synthetic constructor that applies the default value of retryable.
    public UndeleteException(String msg, boolean retryable, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask replaces retryable with false: mask 2 with retryable true yields a
        // non-retryable exception, while mask 0 keeps true.
        this(msg, (mask & 2) != 0 ? false : retryable);
    }
}
