/*
 * Keys a binding by reflective Type, so parameterized types can be told apart.
 */
package app.registry.scope;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public
interface TypeKey<T> {
	@NotNull Type getType();
}
