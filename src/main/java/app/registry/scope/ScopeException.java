/*
 * Unchecked exception that requires a non-null message.
 */
package app.registry.scope;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ScopeException extends RuntimeException {

	public ScopeException(@NotNull String msg) {
		super(msg);
		// The null check comes after super because the super call must come first.
		Intrinsics.checkNotNullParameter(msg, "msg");
	}
}
