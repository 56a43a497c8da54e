/*
 * Binds a fragment's annotated fields to views and inflates the layout its class hierarchy
 * declares, using the resource-name resolution and child-view walking inherited from ViewInjector.
 * inflateView picks the layout from the nearest annotated class and inflates it without attaching
 * it. injectFragmentViews collects @ViewBinding fields, resolves their names to ids through the
 * shared cache, finds each view under the content view and assigns it. Failures surface as
 * RuntimeException.
 */
package tiny.lib.misc.app.delegates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.init.annotations.ContentLayout;
import app.init.annotations.ViewBinding;
import java.util.ArrayDeque;

import tiny.lib.misc.app.ChildViewGroup;

public class FragmentInjector extends ViewInjector {
    /**
     * stopOnClass itself is not scanned, unlike ViewInjector.injectViews; the default stops at
     * Fragment. The fragment must implement View.OnClickListener whenever a binding gets a click
     * listener, or the cast throws ClassCastException.
     */
    public static void injectFragmentViews(@NonNull Fragment fragment, @Nullable View contentView, @Nullable Class<?> stopOnClass) {
        Class clazz = fragment.getClass();

        if (stopOnClass == null) {
            stopOnClass = Fragment.class;
        }

        try {
            Map<String, FieldBinding<Field, ViewBinding>> fieldBindings = new HashMap<String, FieldBinding<Field, ViewBinding>>();

            while ((clazz != null) && (!clazz.equals(stopOnClass))) {
                Field[] fields = clazz.getDeclaredFields();

                for (Field field : fields) {
                    ViewBinding viewBinding = field.getAnnotation(ViewBinding.class);

                    if (viewBinding != null) {
                        field.setAccessible(true);

                        FieldBinding<Field, ViewBinding> fieldBinding = new FieldBinding<Field, ViewBinding>(field, viewBinding);
                        // Duplicate names are chained, with the later binding as head. Subclasses
                        // are scanned first, so for a name declared in both a subclass and its
                        // base, the base field heads the chain and links to the subclass field,
                        // and both get the view.
                        FieldBinding<Field, ViewBinding> previous = fieldBindings.put(fieldBinding.annotation.value(), fieldBinding);

                        if (previous != null) {
                            fieldBinding.next = previous;
                        }
                    }
                }

                clazz = clazz.getSuperclass();
            }

            // With neither an explicit view nor fragment.getView(), nothing is bound and no error
            // is raised.
            if (contentView == null) {
                contentView = fragment.getView();
            }

            if (!fieldBindings.isEmpty() &&
                    contentView != null) {

                BiMap<String, Integer> resolvedResource = resolveIdMap(fieldBindings.keySet());

                for (FieldBinding<Field, ViewBinding> fb : fieldBindings.values()) {
                    Integer resId = resolvedResource.getValue(fb.annotation.value());
                    if (resId == null) {
                        throw new NullPointerException("Can't resolve resource " + fb.annotation.value());
                    }

                    View view = contentView.findViewById(resId);

                    // A missing view skips the whole chain for that name and leaves those fields
                    // untouched.
                    if (view == null) {
                        continue;
                    }

                    // several fields may share one resource name; bind each of them
                    do {
                        if (fb.annotation.bindOnClick() || (Button.class.isAssignableFrom(view.getClass()))) {
                            view.setOnClickListener((View.OnClickListener) fragment);
                        }

                        fb.field.set(fragment, view);
                        if (view instanceof ChildViewGroup) {
                            injectChildViews((ChildViewGroup) view, fragment, fieldBindings, resolvedResource);
                        }

                        fb = fb.next;
                    } while (fb != null);
                }
            }
        } catch (Exception e) {
            // Runtime exceptions pass through unchanged; checked ones, such as
            // IllegalAccessException from Field.set, are wrapped.
            if (e instanceof RuntimeException) {
                throw ((RuntimeException) e);
            }

            throw new RuntimeException(e);
        }
    }


    /**
     * Returns null when no class below Fragment carries ContentLayout. Inflating with attachToRoot
     * false uses the container only for layout parameters.
     */
    public static View inflateView(Fragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Class clazz = fragment.getClass();

        ArrayDeque<Class> classes = new ArrayDeque<Class>();

        // Classes are queued concrete-first, so pollFirst below checks the concrete class first
        // and the nearest annotation wins.
        while ((clazz != null) && (!clazz.equals(Fragment.class))) {
            classes.add(clazz);
            clazz = clazz.getSuperclass();
        }


        try {
            ContentLayout contentLayoutAnnotation = null;
            while (!classes.isEmpty() && (contentLayoutAnnotation == null)) {
                Class inspected = classes.pollFirst();
                if (inspected == null) {
                    continue;
                }
                contentLayoutAnnotation = (ContentLayout) inspected.getAnnotation(ContentLayout.class);
            }

            return (contentLayoutAnnotation != null) ? inflater.inflate(resourceIdOf(contentLayoutAnnotation), container, false) : null;
        } catch (Exception e) {
            throw ((RuntimeException) e);
        }
    }

    /**
     * resolveId returns a cached id when present and otherwise resolves and caches the name.
     */
    private static int resourceIdOf(@NonNull ContentLayout contentLayout) {
        return resolveId(contentLayout.value());
    }
}
