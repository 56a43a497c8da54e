package tiny.lib.sorm.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps the annotated class to a table. Fields aren't persisted by default, unless the
 * class is marked with the {@link Table#persistAllFields()} option.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
  boolean persistAllFields() default false;

  /**
   * Annotation members cannot be null, so an unset value reads as the empty string.
   */
  String value() default "";
}
