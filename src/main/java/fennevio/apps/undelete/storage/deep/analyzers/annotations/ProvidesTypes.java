/*
 * Runtime-visible annotation for types, listing the FileType values each one supplies; because it
 * is retained at runtime, reflection can read the list while the app runs.
 */
package fennevio.apps.undelete.storage.deep.analyzers.annotations;

import fennevio.apps.undelete.storage.FileType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ProvidesTypes {
    public FileType[] value();
}
