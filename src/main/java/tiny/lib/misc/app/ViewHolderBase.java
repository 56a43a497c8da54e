/*
 * Wraps a row or item view, stores itself as the view's tag so getHolder can fetch it back, and
 * fills annotated View fields of subclasses at construction. Fields marked with ViewBinding are
 * found by reflection across the subclass chain, their annotation value is turned into a view id,
 * and the matching view under rootView is assigned.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.context.ContextStrings;
import app.init.annotations.ViewBinding;
import tiny.lib.log.TinyLogger;
import tiny.lib.misc.utils.AppPreferences;

public class ViewHolderBase extends ContextStrings {
	@NonNull
    public final View rootView;
    private final Context context2;

    public ViewHolderBase(@NonNull View parent) {
        super(parent.getContext());
        this.context2 = parent.getContext();
        this.rootView = parent;

        // Replaces any tag the view already had.
        parent.setTag(this);

        // Runs inside this constructor, before subclass field initializers, so an initializer on a
        // bound field would overwrite the injected view.
        injectViews();
    }

    static {
        new ConcurrentHashMap<>();
    }

    @NonNull
    private static List<Field> collectFields(Class<?> cl) {
        List<Field> fieldList = new ArrayList<>();
        // Stops at ViewHolderBase, so only fields declared in subclasses are scanned, private ones
        // included.
        while (cl != ViewHolderBase.class) {
            fieldList.addAll(Arrays.asList(cl.getDeclaredFields()));
            cl = cl.getSuperclass();
        }
        return fieldList; //collected fields

    }

    @NonNull
    public <T extends View> T findViewByIdTyped(int v) {
        return rootView.findViewById(v);
    }

    @Deprecated
    @NonNull
    public <T extends View> T findViewByIdLegacy(int v) {
        return rootView.findViewById(v);
    }

    @NonNull
    public static <T extends ViewHolderBase> T getHolder(@NonNull View row) {
        Object holder = row.getTag();
        // Throws when the view has no holder; the cast is unchecked, so a wrong type fails where
        // the result is used.
        if (holder == null) {
            throw new NullPointerException("View does not have holder in tag");
        }
        return (T) holder;
    }

    private void injectViews() {
        List<Field> fieldList = collectFields(this.getClass());
        for (Field i : fieldList) {
            ViewBinding annotation = i.getAnnotation(ViewBinding.class);
            if (annotation != null) {
                int viewId = AppPreferences.
                        resolveId(context2, annotation.value());

                // When no view has the id, null is assigned to the field.
                View view = findViewByIdTyped(viewId);
                try {
                    i.setAccessible(true);
                    i.set(this, view);
                } catch (Exception e) {
                    // A failure to set the field is logged and the field keeps its value.
                    TinyLogger.error("ExViewHolder.initFields()", e);
                }
            }
        }
    }
}
