/*
 * Runtime-visible field annotation that carries a default value string, a masking flag and the
 * FieldMasker class to mask with.
 */
package tiny.lib.sorm.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tiny.lib.sorm.FieldMasker;
import tiny.lib.sorm.NoMasker;

/**
 * Field specific persistence options: a default value and optional masking.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldOptions {
	String defaultValue() default "";
	/**
	 * Masking is off by default, and masker defaults to NoMasker.class because annotation members
	 * cannot default to null.
	 */
	boolean mask() default false;
	Class<? extends FieldMasker> masker() default NoMasker.class;
}
