/*
 * Loads preference XML resources and binds preference fields for fragments and preference hosts by
 * reading annotations through reflection. Each applyPreferencesXml overload walks the class chain
 * from the runtime class up to, but not including, lastSuperClass. It allows at most one annotated
 * class in that chain, optionally switches the shared-preferences file name, then adds the
 * resolved XML resource. bindPreferences collects annotated fields over the same chain and
 * resolves all their resource names in one ViewInjector.resolveIds call. It then assigns each
 * field its Preference, optionally registering the host as click or change listener; failures
 * surface as RuntimeException.
 */
package tiny.lib.misc.app.delegates;

import android.preference.Preference;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import app.init.annotations.PreferenceBinding;
import tiny.lib.misc.app.PreferenceHost;
import tiny.lib.misc.app.delegates.ViewInjector.FieldBinding;
import tiny.lib.misc.app.delegates.ViewInjector.PreferencesXmlBinding;
import tiny.lib.misc.utils.StringUtils;

public class PreferenceBinder extends FragmentInjector {
    /**
     * Adds the XML through fragment.addPreferencesFromResource directly, while the other two
     * overloads invoke the binding's reflected method.
     */
    public static void applyPreferencesXml(@NonNull PreferenceFragmentCompat fragment, @NonNull Class<?> lastSuperClass) {
        PreferencesXmlBinding annotationBinding;
        Class<?> clazz = fragment.getClass();
        Stack<PreferencesXmlBinding> annotationBindings = new Stack<>();
        int count = 0;
        // Stops at lastSuperClass or past Object, so an unrelated lastSuperClass means the walk
        // covers the whole chain; e.g. MyFrag extends BaseFrag extends PreferenceFragmentCompat,
        // with PreferenceFragmentCompat as the bound, pushes MyFrag then BaseFrag.
        while (clazz != null && !clazz.equals(lastSuperClass)) {
            annotationBinding = new PreferencesXmlBinding(clazz);
            if (annotationBinding.annotation != null)
                count++;
            annotationBindings.push(annotationBinding);
            clazz = clazz.getSuperclass();
        }
        // No annotation anywhere in the chain is not an error: nothing is inflated and the manager
        // is left untouched.
        if (count < 1)
            return;
        try {
            // Thrown inside the try, so the caller receives it wrapped as the cause of "Applying
            // PreferencesXml failed".
            if (count > 1) {
                throw new RuntimeException("PreferenceXml ann defined for more that one class in hierarchy of "
                        + fragment.getClass().getName());
            }
            while (!annotationBindings.empty()) {
                annotationBinding = annotationBindings.pop();
                if (annotationBinding.annotation == null)
                    continue;
                String prefName = null;

                // Name precedence is the literal prefName, then a non-zero prefNameResId, then
                // prefNameResIdName resolved through ViewInjector.resolveId; if all are empty the
                // default file stays.
                if (!StringUtils.isEmpty(annotationBinding.annotation.prefName())) {
                    prefName = annotationBinding.annotation.prefName();
                } else if (annotationBinding.annotation.prefNameResId() != 0) {
                    prefName = fragment.getString(annotationBinding.annotation.prefNameResId());
                } else if (!StringUtils.isEmpty(annotationBinding.annotation.prefNameResIdName())) {
                    prefName = fragment.getString(ViewInjector.resolveId(annotationBinding.annotation.prefNameResIdName()));
                }

                // The file name is set before the XML is added so the inflated preferences read
                // and write that file.
                if (!StringUtils.isEmpty(prefName)) {
                    PreferenceManager preferenceManager = fragment.getPreferenceManager();
                    // A null manager silently skips the renaming but the XML is still added.
                    if (preferenceManager != null)
                        preferenceManager.setSharedPreferencesName(prefName);
                }
                fragment.addPreferencesFromResource(ViewInjector.resolveId(annotationBinding.annotation.value()));
            }
        } catch (Exception e) {
            throw new RuntimeException("Applying PreferencesXml failed", e);
        }
    }

    public static void applyPreferencesXml(@NonNull PreferenceHost prefs, @NonNull Class<?> lastSuperClass) {
        PreferencesXmlBinding annotationBinding;
        Class<?> clazz = prefs.getClass();
        Stack<PreferencesXmlBinding> bindings = new Stack<>();
        int count = 0;
        while (clazz != null && !clazz.equals(lastSuperClass)) {
            annotationBinding = new PreferencesXmlBinding(clazz);
            if (annotationBinding.annotation != null)
                count++;
            bindings.push(annotationBinding);
            clazz = clazz.getSuperclass();
        }
        if (count < 1)
            return;
        // Checked before the try here, so this message reaches the caller unwrapped.
        if (count > 1) {
            throw new RuntimeException("PreferenceXml ann defined for more that one class in hierarchy of "
                    + prefs.getClass().getName());
        }
        try {
            while (!bindings.empty()) {
                annotationBinding = bindings.pop();
                if (annotationBinding.annotation == null)
                    continue;
                String prefName = null;
                if (!StringUtils.isEmpty(annotationBinding.annotation.prefName())) {
                    prefName = annotationBinding.annotation.prefName();
                } else {
                    if (annotationBinding.annotation.prefNameResId() != 0) {
                        prefName = prefs.getString(annotationBinding.annotation.prefNameResId());
                    } else if (!StringUtils.isEmpty(annotationBinding.annotation.prefNameResIdName())) {
                        prefName = prefs.getString(ViewInjector.resolveId(annotationBinding.annotation.prefNameResIdName()));
                    }
                }

                if (!StringUtils.isEmpty(prefName)) {
                    android.preference.PreferenceManager preferenceManager = prefs.getPreferenceManager();
                    if (preferenceManager != null)
                        preferenceManager.setSharedPreferencesName(prefName);
                }

                int id = ViewInjector.resolveId(annotationBinding.annotation.value());
                // The binding's reflected method receives the resolved XML id; checked reflection
                // failures are wrapped by the catch below.
                annotationBinding.method.invoke(prefs, id);
            }
        } catch (Exception e) {
            // Runtime failures, such as a failed id resolution, pass through unchanged; only
            // checked ones are wrapped.
            if (e instanceof RuntimeException)
                throw (RuntimeException) e;
            else
                throw new RuntimeException("Applying PreferencesXml failed", e);
        }
    }

    public static void applyPreferencesXml(@NonNull PreferenceFragment fragment, @NonNull Class<?> lastSuperClass) {
        PreferencesXmlBinding annotationBinding = null;
        Class<?> clazz = fragment.getClass();
        Stack<PreferencesXmlBinding> bindings = new Stack<>();
        int count = 0;
        while (clazz != null && !clazz.equals(lastSuperClass)) {
            annotationBinding = new PreferencesXmlBinding(clazz);
            if (annotationBinding.annotation != null)
                count++;
            bindings.push(annotationBinding);
            clazz = clazz.getSuperclass();
        }
        if (count < 1)
            return;
        // Same rule as the other overloads: two annotated classes in the chain abort before
        // anything is added.
        if (count > 1) {
            throw new RuntimeException("PreferenceXml ann defined for more that one class in hierarchy of "
                    + fragment.getClass().getName());
        }
        try {
            while (!bindings.empty()) {
                annotationBinding = bindings.pop();
                if (annotationBinding.annotation == null)
                    continue;
                String prefName = null;
                if (!StringUtils.isEmpty(annotationBinding.annotation.prefName())) {
                    prefName = annotationBinding.annotation.prefName();
                } else {
                    if (annotationBinding.annotation.prefNameResId() != 0) {
                        prefName = fragment.getString(annotationBinding.annotation.prefNameResId());
                    } else if (!StringUtils.isEmpty(annotationBinding.annotation.prefNameResIdName())) {
                        prefName = fragment.getString(ViewInjector.resolveId(annotationBinding.annotation.prefNameResIdName()));
                    }
                }

                if (!StringUtils.isEmpty(prefName)) {
                    PreferenceManager preferenceManager = fragment.getPreferenceManager();
                    if (preferenceManager != null)
                        preferenceManager.setSharedPreferencesName(prefName);
                }

                int id = ViewInjector.resolveId(annotationBinding.annotation.value());
                // The fragment is the receiver of the reflected call, with the id resolved just
                // above.
                annotationBinding.method.invoke(fragment, id);
            }
        } catch (Exception e) {
            if (e instanceof RuntimeException)
                throw (RuntimeException) e;
            else
                throw new RuntimeException("Applying PreferencesXml failed", e);
        }
    }

    /**
     * The host must implement the click and change listener interfaces whenever a field asks for
     * them, or the cast fails and is wrapped below.
     */
    public static void bindPreferences(@NonNull PreferenceHost fragment, @NonNull Class<?> lastSuperClass) {
        FieldBinding annotationBinding = null;
        Class<?> clazz = fragment.getClass();
        try {
            // Keys are resource names with null values; resolveIds is given the map and each
            // field's id is then read back from it by name.
            HashMap<String, Integer> stringResults = new HashMap<>();
            ArrayList<FieldBinding> bindings = new ArrayList<>();

            while (clazz != null && !clazz.equals(lastSuperClass)) {
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    if (field.getAnnotation(PreferenceBinding.class) != null) {
                        PreferenceBinding ann = field.getAnnotation(PreferenceBinding.class);
                        if (ann != null) {
                            field.setAccessible(true);
                            // Two fields naming the same resource share one map entry but each
                            // still gets its own binding.
                            stringResults.put(ann.value(), null);
                            bindings.add(new FieldBinding(field, ann));
                        }
                    }
                }
                clazz = clazz.getSuperclass();
            }

            // With no annotated fields nothing is resolved or assigned.
            if (stringResults.size() > 0) {
                ViewInjector.resolveIds(stringResults);
                for (FieldBinding binding : bindings) {
                    // Tracks the binding being processed so the catch can name it; errors during
                    // collection leave it null and report "null".
                    annotationBinding = binding;
                    PreferenceBinding ann = (PreferenceBinding) binding.annotation;
                    Integer id = stringResults.get(((PreferenceBinding) binding.annotation).value());
                    // A name still mapped to null after resolution aborts the whole binding pass.
                    if (id == null)
                        throw new NullPointerException("Can't resolve resource " + ((PreferenceBinding) binding.annotation).value());

                    // The resolved id is a string resource whose text is used as the preference
                    // key.
                    Preference preference = fragment.findPreference(fragment.getString(id));
                    // A missing required preference throws here and is reported with the resource
                    // name by the catch.
                    if (ann.required() && preference == null)
                        throw new NullPointerException("Preference " + ((Field) binding.field).getName() + " requried");

                    ((Field) binding.field).set(fragment, preference);
                    // A missing optional preference still sets the field to null, but no listener
                    // is attached.
                    if (preference != null) {
                        if (ann.bindOnClick())
                            preference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) fragment);
                        if (ann.bindOnChanged())
                            preference.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) fragment);
                    }
                }
            }
        } catch (Exception e) {
            // The message carries the resource name of the failing binding when one is known.
            String prefName = "null";
            if (annotationBinding != null && annotationBinding.annotation != null)
                prefName = ((PreferenceBinding) annotationBinding.annotation).value();
            throw new RuntimeException("Assigning pref " + prefName + " failed", e);
        }
    }

}
