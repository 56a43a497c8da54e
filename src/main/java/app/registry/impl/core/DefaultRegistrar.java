/*
 * Maps each reflected Type to a factory and answers lookups from that map. A lookup checks the
 * stored singleton values first, then the factory map. A factory wrapped in Once has its first
 * result stored, while any other factory is invoked again on each lookup. Rebinding a type drops
 * its stored value, so the next lookup goes to the new factory.
 */
package app.registry.impl.core;

import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

import app.registry.scope.Registrar;
import app.registry.scope.ScopeException;
import app.registry.scope.TypeKey;

/**
 * Keeps one factory per Type: a singleton factory runs on the first lookup and its value is
 * kept; a plain factory runs on every lookup.
 */
public class DefaultRegistrar implements Registrar {

	private final ConcurrentHashMap<Type, Function0<?>> factories = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<Type, Object> singletons = new ConcurrentHashMap<>();

	@Override
	@NotNull
	@SuppressWarnings("unchecked")
	public <R> R resolve(@NotNull Type type) {
		Object single = singletons.get(type);
		if (single != null) {
			return (R) single;
		}
		Function0<?> factory = factories.get(type);
		if (factory == null) {
			// An unbound type fails here instead of yielding null.
			throw new ScopeException("No binding for " + type);
		}
		if (factory instanceof Once) {
			// Locking on the Once wrapper makes concurrent first lookups of one type share a
			// single invocation; computeIfAbsent keeps the value, so later lookups return at the
			// first check.
			synchronized (factory) {
				return (R) singletons.computeIfAbsent(type, t -> factory.invoke());
			}
		}
		return (R) factory.invoke();
	}

	@Override
	public <R> void bindSingleton(@NotNull TypeKey<R> forType, @NotNull Function0<? extends R> factoryCalledOnce) {
		// The stored value is dropped first, so a rebound type never returns what the old factory
		// built.
		singletons.remove(forType.getType());
		factories.put(forType.getType(), new Once(factoryCalledOnce));
	}

	@Override
	public <R> void bindFactory(@NotNull TypeKey<R> forType, @NotNull Function0<? extends R> factoryCalledEveryTime) {
		singletons.remove(forType.getType());
		factories.put(forType.getType(), factoryCalledEveryTime);
	}

	/**
	 * Marks a factory as a singleton; resolve tells the two kinds apart by this wrapper type
	 * alone.
	 */
	private static final class Once implements Function0<Object> {
		private final Function0<?> factory;

		Once(Function0<?> factory) {
			this.factory = factory;
		}

		@Override
		public Object invoke() {
			return factory.invoke();
		}
	}
}
