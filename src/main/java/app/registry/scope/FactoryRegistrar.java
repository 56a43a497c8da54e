/*
 * Declares the two ways to bind a TypeKey to a factory. The parameter names state that one factory
 * runs once and the other runs on each lookup.
 */
package app.registry.scope;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public interface FactoryRegistrar {


	<R> void bindSingleton(@NotNull TypeKey<R> forType,
					@NotNull Function0<? extends R> factoryCalledOnce);

	<R> void bindFactory(@NotNull TypeKey<R> forType,
					@NotNull Function0<? extends R> factoryCalledEveryTime);

}
