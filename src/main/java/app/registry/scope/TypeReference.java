package app.registry.scope;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * A key for the full generic type T, captured by subclassing: new TypeReference<List<String>>() {}.
 */
public abstract class TypeReference<T> implements TypeKey<T> {

	private final Type type;

	protected TypeReference() {
		type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	@Override
	@NotNull
	public Type getType() {
		return type;
	}
}
