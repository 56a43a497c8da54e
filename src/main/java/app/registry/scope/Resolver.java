/*
 * Looks up an instance by reflective Type. The caller picks R, so nothing checks it against that
 * type.
 */
package app.registry.scope;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public interface Resolver {

	@NotNull
	<R> R resolve(@NotNull Type type);
}
