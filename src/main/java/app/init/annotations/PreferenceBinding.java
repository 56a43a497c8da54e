package app.init.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field bound to the preference whose key is the string "R.string.name".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PreferenceBinding {
	String value();

	boolean required() default false;

	boolean bindOnClick() default false;

	boolean bindOnChanged() default false;
}
