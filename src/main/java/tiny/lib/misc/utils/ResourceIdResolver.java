/*
 * Turns a resource name written as a dotted Java reference, such as "android.R.string.ok", into
 * its integer id by reflecting on the matching R inner class. Only the android.R and
 * com.android.internal.R prefixes are recognised. Loaded R classes are cached per package, and
 * resolved ids are cached per full name, so each name costs reflection once. The strict flag
 * decides whether an unknown prefix or a missing field throws or falls back to the caller's
 * default.
 */
package tiny.lib.misc.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ResourceIdResolver {
    private static boolean strict;
    @NonNull
    private static final HashMap<String, Class<?>> internalClasses = new HashMap<>();
    @NonNull
    private static final HashMap<String, Class<?>> androidClasses = new HashMap<>();
    /**
     * Only successful lookups are cached. A name that fell back to the default is looked up again
     * on every call.
     */
    @NonNull
    private static final HashMap<String, Object> cachedIds = new HashMap<>();

    @NonNull
    private static Class<?> loadClass(String prefix, String className) {
        // The prefix ends in $ because the R type classes are nested: "android.R$" + "string"
        // loads android.R$string.
        final String w = prefix + className;
        try {
            return Class.forName(w);
        } catch (Exception e) {
            // Throws whatever strict is set to, so an unknown type segment such as
            // "android.R.nosuch.x" is always an error.
            throw new RuntimeException("Can't find class '" + w + "'");
        }
    }

    @Nullable
    private static Field findResourceField(@NonNull String fqResName) {
        final HashMap<String, Class<?>> classes;
        final String prefix;
        final String pkgResPrefix;
        if (fqResName.startsWith("com.android.internal.R.")) {
            classes = internalClasses;
            prefix = "com.android.internal.R$";
            pkgResPrefix = "com.android.internal.R.";
        } else if (fqResName.startsWith("android.R.")) {
            classes = androidClasses;
            prefix = "android.R$";
            pkgResPrefix = "android.R.";
        } else {
            if (strict) {
                throw new RuntimeException("Unknown prefix of resource '" + fqResName + "'");
            }
            return null;
        }

        // Example: "android.R.string.ok" leaves "string.ok", so pos is 6, the class part is
        // "string" and the field is "ok".
        final String resString = fqResName.substring(pkgResPrefix.length());
        final int pos = resString.indexOf('.');
        // pos < 1 rejects both a name with no dot after the type and an empty type, as in
        // "android.R..ok".
        if (pos < 1) {
            throw new RuntimeException("Not a valid fq resource name " + fqResName);
        }
        final Class<?> rClass = resolveClass(classes, resString.substring(0, pos), prefix);
        final String fieldName = resString.substring(pos + 1);
        try {
            final Field field = rClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            if (strict) {
                throw new RuntimeException("Can't find resource " + fqResName, e);
            }
        }
        return null;
    }

    @NonNull
    private static Class<?> resolveClass(@NonNull HashMap<String, Class<?>> cached, String s, String prefix) {
        // Each package has its own cache, so "string" in android.R and in com.android.internal.R
        // do not collide.
        Class<?> clazz = cached.get(s);
        if (clazz != null) {
            return clazz;
        }

        clazz = loadClass(prefix, s);
        cached.put(s, clazz);

        return clazz;
    }

    public static int getResourceId(@Nullable String fqResName) {
        return getResourceIdOrDefault(fqResName, 0);
    }

    public static int getResourceIdOrDefault(@Nullable String fqResName, int defaultValue) {
        // Мы не позволяем передавать сюда null
        if (fqResName == null) {
            throw new NullPointerException("fqResName is null");
        }

        // The cache holds Object values and relies on every stored value being an Integer.
        final Integer value = (Integer) cachedIds.get(fqResName);
        if (value != null) {
            return value;
        }

        // В зависимости от того, к какому пакету принадлежит ресурс получаем класс, который содержит его
        final Field field = findResourceField(fqResName);
        if (field == null) {
            if (strict) {
                throw new RuntimeException("Can't find field for " + fqResName);
            } else {
                return defaultValue;
            }
        }

        try {
            // R fields are static, so no instance is passed.
            int id = field.getInt(null);
            cachedIds.put(fqResName, id);
            return id;
        } catch (Exception e) {
            // A failure to read the value always throws, whatever strict is set to.
            throw new RuntimeException("Can't get resource value " + fqResName, e);
        }
    }
}
