/*
 * Finds methods and fields by name through reflection, searching a class and then its
 * superclasses, and wraps the result so callers can invoke or read without handling checked
 * exceptions. Failed lookups return the shared EMPTY_METHOD or EMPTY_FIELD instead of null, so
 * callers can use the wrapper directly and check available or get a default. Each found member is
 * made accessible when wrapped, so private members can be used.
 */
package tiny.lib.misc.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import tiny.lib.log.TinyLogger;

/**
 * The Class Reflector. Инструмент для удобного вызова методов и доступа к полям через рефлексию.
 */
public class Reflector {

    /**
     * Shared result for a failed method lookup. available is false, so invoke2 on it returns null
     * without calling anything.
     */
    @NonNull
    public static final Reflector.ReflectedMethod EMPTY_METHOD;

    static {
        new ReflectedConstructor(null);
        EMPTY_METHOD = new Reflector.ReflectedMethod(null);
    }

    @NonNull
    public static final Reflector.ReflectedField EMPTY_FIELD;

    static {
        // Shared result for a failed field lookup. Its field is null, so getInt2 on it fails
        // inside the try, logs, and returns 0.
        EMPTY_FIELD = new Reflector.ReflectedField(null);
    }

    public static class ReflectedField {
        @Nullable
        public final Field field;

        public ReflectedField(@Nullable Field field) {
            this.field = field;

            if (field != null) {
                field.setAccessible(true);
            }
        }

        /**
         * Returns 0 both for a real value of 0 and for any failure, such as a wrong instance type
         * or a null instance for a non-static field. The failure is only logged.
         */
        public int getInt2(Object instance) {
            try {
                return field.getInt(instance);
            } catch (Exception e) {
                TinyLogger.error2("Reflector.F(%s).getInt(%s)", e, field != null ? field.getName() : null, instance);
            }

            return 0;
        }
    }

    public static class ReflectedMethod {
        @Nullable
        public final Method method;

        public final boolean available;

        ReflectedMethod(@Nullable Method method) {
            this.available = method != null;
            this.method = method;

            if (method != null) {
                method.setAccessible(true);
            }
        }

        @SuppressWarnings({"unchecked"})
        @Nullable
        public <T> T invoke2(Object instance, Object... args) {
            // A missing method, a method that returned null, and a call that threw all yield null,
            // so the result alone cannot tell them apart.
            if (!available)
                return null;

            try {
                // Primitive results come back boxed. A wrong T surfaces as a ClassCastException at
                // the caller.
                return (T) method.invoke(instance, args);
            } catch (Exception e) {
                TinyLogger.error2("Method.M(%s).invoke(%s): ", e, method != null ? method.getName() : null, instance);
            }

            return null;
        }

        @SuppressWarnings({"unchecked"})
        @Nullable
        public <T> T invokeOrThrow(Object instance, Object... args) throws IllegalAccessException, InvocationTargetException {

            // Unlike invoke2, access errors propagate, and an exception from the method itself
            // arrives wrapped in InvocationTargetException.
            if (method == null)
                return null;

            return (T) method.invoke(instance, args);
        }
    }

    public static class ReflectedConstructor {
        ReflectedConstructor(@Nullable Constructor constructor) {
            if (constructor != null) {
                constructor.setAccessible(true);
            }
        }
    }

    @NonNull
    public static ReflectedMethod getMethod(@Nullable Class<?> cl, @NonNull String methodName, Class<?>... argTypes) {

        // Searches declared methods, including private ones, from cl upward, and argTypes must
        // match exactly. For example, a private foo() declared in cl's superclass is found on the
        // second pass.
        do {
            try {
                final Method method = cl.getDeclaredMethod(methodName, argTypes);
                return new Reflector.ReflectedMethod(method);
            } catch (Exception e) {
            }

            // попытаться найти в super(), пока не будет найден объект Object()
            if (cl == null || cl == Object.class) {
                break;
            }

            cl = cl.getSuperclass();
        } while (true);

        return EMPTY_METHOD;
    }

    @NonNull
    public static ReflectedMethod getMethodStrict(@Nullable Class<?> cl, @NonNull String methodName, Class<?>... argTypes)
            throws NoSuchMethodException {
        // Keeps the starting class for the error message, since cl moves up during the search.
        final Class<?> searched = cl;

        do {
            try {
                final Method method = cl.getDeclaredMethod(methodName, argTypes);
                return new Reflector.ReflectedMethod(method);
            } catch (Exception e) {
            }

            // попытаться найти в super(), пока не будет найден объект Object()
            if (cl == null || cl == Object.class) {
                break;
            }

            cl = cl.getSuperclass();
        } while (true);

        throw new NoSuchMethodException(String.format("Method %s not found in class %s", methodName, searched != null ? searched.getSimpleName() : null));
    }

    @NonNull
    public static ReflectedField getField(@Nullable Class<?> cl, @NonNull String fieldName) {

        // When climbing, the loop stops before searching Object. Object is searched only if it is
        // the class passed in.
        while (cl != null) {
            try {
                final Field field = cl.getDeclaredField(fieldName);
                return new Reflector.ReflectedField(field);
            } catch (Exception e) {
                // попытаться найти в super(), пока не будет найден объект Object()
                cl = cl.getSuperclass();
                if (cl == Object.class) {
                    break;
                }
            }
        }

        return EMPTY_FIELD;
    }

    @Nullable
    public static Class<?> classForName(@NonNull String classFqn) {
        try {
            // A missing class gives null. Errors, such as a failing static initializer, are not
            // caught here.
            return Class.forName(classFqn);
        } catch (Exception ignored) {

        }
        return null;
    }

    @Nullable
    public static Class<?> classForName(@NonNull String fqnPackage, @NonNull String className) {
        // Joins the parts with a dot, so a nested class must be given in its $ form within
        // className.
        return classForName(fqnPackage + "." + className);
    }
}
