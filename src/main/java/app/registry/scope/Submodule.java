/*
 * A unit of bindings installed into a Container, and Container.install calls register.
 * SubmoduleDefaults.register forwards to registerInto after checking only the target scope.
 */
package app.registry.scope;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public interface Submodule {

	void register(@NotNull Container scope);

	void registerInto(@NotNull Container scope);

	final class SubmoduleDefaults {
		static public void register(@NotNull Submodule submodule,
										Container intoScope) {
			Intrinsics.checkNotNullParameter(intoScope, "intoScope");
			submodule.registerInto(intoScope);
		}
	}
}
