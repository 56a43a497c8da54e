/*
 * Runtime field marker that holds a view id written as a string, with an opt-in flag for click
 * binding.
 */
package app.init.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field bound to the view "R.id.name".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewBinding {
	String value();

	boolean bindOnClick() default false;
}
