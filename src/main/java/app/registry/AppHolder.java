/*
 * Holds one process-wide Container, built at class load around a DefaultRegistrar. Nothing here
 * reassigns the field, so getRegistry returns that same instance on every call.
 */
package app.registry;

import org.jetbrains.annotations.NotNull;

import app.registry.impl.core.DefaultRegistrar;
import app.registry.scope.Container;

public final class AppHolder extends Object {

	@NotNull
	static public final Container getRegistry() {
		return registry;
	}

	static private @NotNull volatile Container registry =
							new Container(new DefaultRegistrar());


}
