/*
 * Holds a message and a pending flag. Setting a new message clears the flag, so isPending is true
 * only from construction until the first setMessage call.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.Nullable;

public final class MessageState {
    private boolean pending;
    private @Nullable String message = null;

    public final @Nullable String getMessage() {
        return this.message;
    }

    /**
     * Any assignment, including null, sets pending to false.
     */
    public final void setMessage(@Nullable String str) {
        this.message = str;
        this.pending = false;
    }

    public final boolean isPending() {
        return this.pending;
    }

    public MessageState(boolean z, @Nullable String str, boolean z2) {
        this.pending = z;
        this.message = str;
    }

    /**
     * For the Kotlin default-argument form, bit 2 of the mask replaces str with null and bit 4
     * replaces z2 with false.
     */
    public MessageState(boolean z, String str, boolean z2, int i, DefaultConstructorMarker marker) {
        this(z, (i & 2) != 0 ? null : str, (i & 4) != 0 ? false : z2);
    }
}
