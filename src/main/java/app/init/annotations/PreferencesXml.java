package app.init.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The preference screen of a preference host, as "R.xml.name", and its preferences file.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PreferencesXml {
	String value();

	String prefName() default "";

	int prefNameResId() default 0;

	String prefNameResIdName() default "";
}
