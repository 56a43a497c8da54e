/*
 * Wraps another Registrar and forwards every resolve and bind call to it after rejecting null
 * arguments. install lets a Submodule register its bindings through this container, so they end up
 * in the same delegate. Container is itself a Registrar, so one container can wrap another.
 */
package app.registry.scope;

import java.lang.reflect.Type;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public class Container implements Registrar {


	public Container(@NotNull Registrar registrar) {
		Intrinsics.checkNotNullParameter(registrar, "registrar");
		this.delegate = registrar;
	}

	public final void install(@NotNull Submodule submodule) {
		Intrinsics.checkNotNullParameter(submodule, "submodule");
		// The submodule receives this container, not the delegate, so each binding it makes still
		// passes through the null checks below.
		submodule.register(this);
	}

	@Override
	@NotNull
 	public <R> R resolve(@NotNull Type forType) {
		Intrinsics.checkNotNullParameter(forType, "forType");
		// R is whatever the caller asks for. A mismatch with the bound value shows up as a
		// ClassCastException at the call site, not here.
		return delegate.resolve(forType);
 	}

	@Override
	public <R> void bindSingleton(@NotNull TypeKey<R> forType,
					@NotNull Function0<? extends R> factoryCalledOnce) {
		Intrinsics.checkNotNullParameter(forType, "forType");
		Intrinsics.checkNotNullParameter(factoryCalledOnce, "factoryCalledOnce");
		delegate.bindSingleton(forType, factoryCalledOnce);
	}

	@Override
	public <R> void bindFactory(@NotNull TypeKey<R> forType,
					@NotNull Function0<? extends R> factoryCalledEveryTime) {
		Intrinsics.checkNotNullParameter(forType, "forType");
		Intrinsics.checkNotNullParameter(factoryCalledEveryTime, "factoryCalledEveryTime");
		delegate.bindFactory(forType, factoryCalledEveryTime);
	}

	/**
	 * The delegate is set once in the constructor and is never null.
	 */
	private final @NotNull Registrar delegate;

}
