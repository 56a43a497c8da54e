/*
 * Binds Android views, preferences and layouts to annotated fields and classes by reflection, with
 * a process-wide cache from resource names to ids. Each entry point walks the target's class
 * hierarchy to collect annotations. Names become ids through resolveIds, resolveIdMap and
 * resolveId, which try the static resourceIds cache, otherwise ask LicenseHelper.resolveResources,
 * and cache every result. Layouts and preference XML are applied base class first; fields are then
 * filled by lookup, and ChildViewGroup children are matched back to names through BiMap's reverse
 * lookup.
 */
package tiny.lib.misc.app.delegates;

import android.app.Activity;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import app.init.annotations.BindView;
import app.init.annotations.ContentLayout;
import app.init.annotations.PreferenceBinding;
import app.init.annotations.PreferencesXml;
import app.init.annotations.ViewBinding;
import app.context.AppContext;
import app.init.widget.ActionBarCompat;

import tiny.lib.misc.app.ChildViewGroup;
import tiny.lib.misc.licensing.LicenseHelper;
import tiny.lib.misc.utils.StringUtils;

public class ViewInjector {
    /**
     * Pairs a reflected member with its annotation. next chains further bindings that share one
     * resource name, as FragmentInjector builds them; injectViews here keeps only one binding per
     * name.
     */
    static class FieldBinding<T, A extends Annotation> {
        public final T field;
        public final A annotation;
        public FieldBinding<T, A> next; // для реализации дубликатов

        public FieldBinding(T field, A annotation) {
            this.field = field;
            this.annotation = annotation;
        }
    }

    /**
     * Static cache from resource name to resolved id, shared by every injector and filled by all
     * resolve methods; no method here removes entries, and access is unsynchronized.
     */
    @NonNull
    private static HashMap<String, Integer> resourceIds = new HashMap<String, Integer>();
    /**
     * Counter behind nextId, starting at 1, so the first id handed out is 1.
     */
    private static int idCounter = 1;

    /**
     * Resolve all resource ids from resourceIds and return result in same map
     * Will throw RuntimeException on error.
     * Output map guaranted to contain every key from input set.
     * May be not thread safe due incapsulated resourceIds.
     *
     * @param resourceIds resourceIds to fill (key - resource name, value will be filled)
     */
    static void resolveIds(@NonNull Map<String, Integer> resourceIds) {
        resolveIds(resourceIds, true);
    }

    @Nullable
    private static View findContentView(@NonNull Activity activity) {
        // android.R.id.content is the frame that holds the activity's layout, and its first child
        // is the root passed to setContentView. Null is returned when the frame is missing, is not
        // a ViewGroup or is empty, for example before any layout has been set.
        View contentView = activity.findViewById(android.R.id.content);
        if (contentView != null && contentView instanceof ViewGroup) {
            ViewGroup contentViewGroup = ((ViewGroup) contentView);

            if ((contentViewGroup.getChildCount() > 0)) {
                return contentViewGroup.getChildAt(0);
            }
        }

        return null;
    }

    /**
     * Resolve all resource ids from resourceIds and return result in same map
     * Will throw RuntimeException on error.
     * Output map guaranted to contain every key from input set.
     * May be not thread safe due incapsulated resourceIds.
     *
     * @param resourceIds      resourceIds to fill (key - resource name, value will be filled)
     * @param cacheLookupFirst use internal cache as lookup resolver
     */
    static void resolveIds(@NonNull Map<String, Integer> resourceIds, boolean cacheLookupFirst) {

        ArrayList<String> resourcesToResolve = new ArrayList<String>();

        // Only the cached path rejects empty names; with cacheLookupFirst false every key goes to
        // the resolver unchecked.
        if (cacheLookupFirst) {
            for (String currentKey : resourceIds.keySet()) {
                if (StringUtils.isEmpty(currentKey))
                    throw new RuntimeException("Can't resolve resource " + currentKey);

                Integer resourceId = ViewInjector.resourceIds.get(currentKey);
                if (resourceId != null) {
                    resourceIds.put(currentKey, resourceId);
                } else {
                    resourcesToResolve.add(currentKey);
                }
            }
        } else {
            resourcesToResolve.addAll(resourceIds.keySet());
        }

        if (resourcesToResolve.size() > 0) {
            String[] resourcesToResolveStr = resourcesToResolve.toArray(new String[resourcesToResolve.size()]);
            int[] resourcesToResolveInt = new int[resourcesToResolveStr.length];
            // The resolver fills resourcesToResolveInt in parallel with the name array; a false
            // result fails the whole batch.
            if (!LicenseHelper.resolveResources(AppContext.getContext(), resourcesToResolveStr, resourcesToResolveInt)) {
                throw new RuntimeException("General error in resources!");
            }
            for (int i = 0, c = resourcesToResolveStr.length; i < c; i++) {
                // A zero id marks an unknown name, but entries before it are already cached and
                // written. With names ["a","b"] resolved to [5,0], "a" stays cached as 5 and
                // NotFoundException is thrown for "b".
                if (resourcesToResolveInt[i] == 0) {
                    throw new Resources.NotFoundException(resourcesToResolveStr[i]);
                } else {
                    ViewInjector.resourceIds.put(resourcesToResolveStr[i], resourcesToResolveInt[i]);
                    // Writing back into the caller's map means that on success every input key
                    // holds a non-null id.
                    resourceIds.put(resourcesToResolveStr[i], resourcesToResolveInt[i]);
                }
            }
        }

    }

    /**
     * Resolve all resource ids from resourceIds and return result in bimap.
     * Will throw RuntimeException on error.
     * Output map gauranted to contain every key from input set.
     * May be not thread safe due incapsulated resourceIds.
     *
     * @param resourceIds resourceIds to fill (key - resource name, value will be filled)
     * @return resolved map
     */
    @NonNull
    static BiMap<String, Integer> resolveIdMap(@NonNull Collection<String> resourceIds) {
        return resolveIdMap(resourceIds, true);
    }

    @NonNull
    static BiMap<String, Integer> resolveIdMap(@NonNull Collection<String> resourceIds, boolean cacheLookupFirst) {
        BiMap<String, Integer> result = new BiMap<String, Integer>();
        ArrayList<String> resourcesToResolve = new ArrayList<String>();

        if (cacheLookupFirst) {
            for (String currentKey : resourceIds) {
                if (StringUtils.isEmpty(currentKey))
                    throw new RuntimeException("Can't resolve resource " + currentKey);

                Integer resourceId = ViewInjector.resourceIds.get(currentKey);
                if (resourceId != null) {
                    result.put(currentKey, resourceId);
                } else {
                    resourcesToResolve.add(currentKey);
                }
            }
        } else {
            resourcesToResolve.addAll(resourceIds);
        }

        if (resourcesToResolve.size() > 0) {
            String[] resourcesToResolveStr = resourcesToResolve.toArray(new String[resourcesToResolve.size()]);
            int[] resourcesToResolveInt = new int[resourcesToResolveStr.length];
            if (!LicenseHelper.resolveResources(AppContext.getContext(), resourcesToResolveStr, resourcesToResolveInt)) {
                throw new RuntimeException("General error in resources!");
            }
            for (int i = 0, c = resourcesToResolveStr.length; i < c; i++) {
                if (resourcesToResolveInt[i] == 0) {
                    throw new Resources.NotFoundException(resourcesToResolveStr[i]);
                } else {
                    ViewInjector.resourceIds.put(resourcesToResolveStr[i], resourcesToResolveInt[i]);
                    result.put(resourcesToResolveStr[i], resourcesToResolveInt[i]);
                }
            }
        }
        return result;
    }

    /**
     * Two-way map that lets injectChildViews turn a child's view id back into its resource name.
     * put never removes old reverse entries, so if two names resolve to the same id, getKey
     * returns the name put last.
     */
    static protected class BiMap<K, V> {
        private final HashMap<K, V> forward = new HashMap<K, V>();
        private final HashMap<V, K> reverse = new HashMap<V, K>();

        public V getValue(K key) {
            return forward.get(key);
        }

        public K getKey(V value) {
            return reverse.get(value);
        }

        public V put(K key, V value) {
            reverse.put(value, key);
            return forward.put(key, value);
        }
    }

    /**
     * A cache hit returns at once. On a miss the name is known to be uncached, so resolveIds runs
     * without cache lookup. The returned Integer is non-null because resolveIds either stores a
     * non-zero id for the key or throws.
     */
    static int resolveId(String resName) {
        if (StringUtils.isEmpty(resName))
            throw new RuntimeException("Can't resolve resource " + resName);

        Integer resourceId = ViewInjector.resourceIds.get(resName);
        if (resourceId != null) {
            return resourceId;
        }

        HashMap<String, Integer> resourcesToResolve = new HashMap<String, Integer>();
        resourcesToResolve.put(resName, null);
        resolveIds(resourcesToResolve, false);

        return resourcesToResolve.get(resName);
    }


    /**
     * Post-increment returns the current value and then advances, giving 1, 2, 3 on successive
     * calls; the counter is not synchronized.
     */
    public static int nextId() {
        return ViewInjector.idCounter++;
    }


    /**
     * The layout must already be set, since both views and the content root are found by lookup.
     * The activity must implement View.OnClickListener whenever a binding gets a click listener,
     * otherwise the cast throws ClassCastException.
     */
    public static void injectViews(@NonNull Activity activity, @Nullable View contentView, @Nullable Class<?> stopOnClass) {
        Class clazz = activity.getClass();

        // the given stop class itself is still scanned, the walk ends at its superclass
        if (stopOnClass == null) {
            stopOnClass = Activity.class;
        } else {
            stopOnClass = stopOnClass.getSuperclass();
        }

        // The content root is found once before scanning and reused for every ContentView field;
        // the action bar is searched at most once, on the first ExActionBar field.
        View contentView2 = findContentView(activity);
        ActionBarCompat ab = null;
        boolean activityActionBarLocated = false;

        try {
            ArrayList<String> resIds = new ArrayList<String>();
            HashMap<String, FieldBinding<Field, ViewBinding>> fieldBindings = new HashMap<String, FieldBinding<Field, ViewBinding>>();

            while ((clazz != null) && (!clazz.equals(stopOnClass))) {
                Field[] fields = clazz.getDeclaredFields();

                for (Field field : fields) {
                    ViewBinding annotation = field.getAnnotation(ViewBinding.class);


                    if (annotation != null) {
                        field.setAccessible(true);

                        String resName = annotation.value();
                        FieldBinding<Field, ViewBinding> fb = new FieldBinding<Field, ViewBinding>(field, annotation);
                        // A repeated name replaces the earlier binding, unlike in
                        // FragmentInjector. Subclasses are scanned first, so the base-class field
                        // wins and a subclass field with the same name stays unset. resIds still
                        // records every occurrence.
                        fieldBindings.put(resName, fb);
                        resIds.add(resName);
                    } else {
                        // A field that carries both annotations is handled only as a @ViewBinding.
                        BindView bindView = field.getAnnotation(BindView.class);

                        if (bindView != null) {
                            field.setAccessible(true);

                            switch (bindView.value()) {
                                case ExActionBar:
                                    if (!activityActionBarLocated) {
                                        // ab stays null when the layout holds no ActionBarCompat,
                                        // and the field is then set to null.
                                        ab = findActionBar(contentView2);

                                        activityActionBarLocated = true;
                                    }

                                    field.set(activity, ab);
                                    break;
                                case ContentView:
                                    field.set(activity, contentView2);
                                    break;
                            }
                        }
                    }
                }

                clazz = clazz.getSuperclass();
            }

            if (resIds.size() > 0) {
                BiMap<String, Integer> resolvedResource = ViewInjector.resolveIdMap(resIds);

                for (FieldBinding<Field, ViewBinding> fb : fieldBindings.values()) {
                    Integer resId = resolvedResource.getValue(fb.annotation.value());
                    if (resId == null) {
                        throw new NullPointerException("Can't resolve resource " + fb.annotation.value());
                    }

                    View view;

                    // Without an explicit content view, the lookup searches the activity's whole
                    // window.
                    if (contentView == null) {
                        view = activity.findViewById(resId);
                    } else {
                        view = contentView.findViewById(resId);
                    }

                    if (view == null) {
                        continue;
                    }

                    final Class<?> viewClass = view.getClass();

                    // ImageButton does not extend Button, so only its exact class matches here and
                    // its subclasses do not; Button and any subclass match through
                    // isAssignableFrom.
                    if (fb.annotation.bindOnClick() || (Button.class == viewClass) || (ImageButton.class == viewClass) || (Button.class.isAssignableFrom(viewClass))) {
                        view.setOnClickListener((View.OnClickListener) activity);
                    }

                    fb.field.set(activity, view);

                    if (view instanceof ChildViewGroup) {
                        // Children that a ChildViewGroup reports through getChildren are matched
                        // to fields as well, by their ids.
                        injectChildViews((ChildViewGroup) view, activity, fieldBindings, resolvedResource);
                    }
                }
            }
        } catch (Exception e) {
            // Runtime exceptions propagate as they are; checked ones from reflection are wrapped.
            if (e instanceof RuntimeException) {
                throw ((RuntimeException) e);
            }

            throw new RuntimeException(e);
        }
        // Runs only after every field is assigned. The located action bar gets the activity's
        // title, and its setPrimaryEnabled and setSecondaryEnabled are called with false.
        if (ab != null) {
            ab.setTitle(activity.getTitle());
            ab.setPrimaryEnabled(false);
            ab.setSecondaryEnabled(false);
        }
    }

    /**
     * A child's id is mapped back to a name through resolvedResource, so only names resolved in
     * the same pass match. Only the head binding for a name is set and no click listener is
     * attached. Recursion enters a nested ChildViewGroup only when that group itself matched a
     * field.
     */
    static void injectChildViews(@NonNull ChildViewGroup childible, Object target, @NonNull Map<String, FieldBinding<Field, ViewBinding>> fieldBindings, @NonNull BiMap<String, Integer> resolvedResource) throws IllegalAccessException {
        for (View view : childible.getChildren()) {
            int resId = view.getId();
            String resName = resolvedResource.getKey(resId);
            if (resName != null) {
                FieldBinding<Field, ViewBinding> fb = fieldBindings.get(resName);

                if (fb != null) {
                    fb.field.set(target, view);

                    if (view instanceof ChildViewGroup) {
                        injectChildViews((ChildViewGroup) view, target, fieldBindings, resolvedResource);
                    }
                }
            }
        }
    }

    @Nullable
    private static ActionBarCompat findActionBar(@Nullable View contentView) {
        if (contentView == null)
            return null;

        if (contentView instanceof ActionBarCompat)
            return (ActionBarCompat) contentView;

        if (contentView instanceof ViewGroup) {
            ViewGroup vg = ((ViewGroup) contentView);
            ActionBarCompat ab = null;

            for (int childId = 0, childCount = vg.getChildCount(); (ab == null) && (childId < childCount); childId++) {
                ab = findActionBar(vg.getChildAt(childId));
            }

            return ab;
        }
        return null;
    }


    /**
     * Each annotated class below Activity calls setContentView with its layout. Base classes go
     * first, so the concrete class's layout is applied last and is the one that remains.
     * Unannotated classes are skipped.
     */
    public static void applyContentLayout(@NonNull Activity activity) {
        Class clazz = activity.getClass();

        Stack<ContentLayoutBinding> contentLayoutBindings = new Stack<ContentLayoutBinding>();

        while ((clazz != null) && (!clazz.equals(Activity.class))) {
            // The constructor throws when an annotated class has no public setContentView(int);
            // getMethod also searches inherited public methods.
            ContentLayoutBinding contentLayoutBinding = new ContentLayoutBinding(clazz);
            contentLayoutBindings.push(contentLayoutBinding);
            clazz = clazz.getSuperclass();
        }

        try {
            while (!contentLayoutBindings.empty()) { // base classes first, the concrete activity class last
                ContentLayoutBinding contentLayout = contentLayoutBindings.pop();
                if (contentLayout.annotation == null) {
                    continue;
                }

                int layoutId = resolveId(contentLayout.annotation.value());

                // Method.invoke wraps anything setContentView throws in InvocationTargetException,
                // which the catch below wraps again with a message.
                contentLayout.method.invoke(activity, layoutId);
            }
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw ((RuntimeException) e);
            }
            throw new RuntimeException("Applying ContentLayout failed", e);
        }
    }

    /**
     * stopOnClass itself is excluded; the default is PreferenceActivity. The activity must
     * implement the click or change listener interface for any binding that sets bindOnClick or
     * bindOnChanged.
     */
    public static void injectPreferences(@NonNull PreferenceActivity prefActivity, @Nullable Class<?> stopOnClass) {

        Class clazz = prefActivity.getClass();
        FieldBinding fb = null;

        if (stopOnClass == null) {
            stopOnClass = PreferenceActivity.class;
        }

        try {
            // prefs holds each distinct name once for resolution, while fieldBindings keeps every
            // field, so fields with duplicate names are all bound.
            HashMap<String, Integer> prefs = new HashMap<String, Integer>();
            ArrayList<FieldBinding<Field, PreferenceBinding>> fieldBindings = new ArrayList<FieldBinding<Field, PreferenceBinding>>();


            while ((clazz != null) && (!clazz.equals(stopOnClass))) {
                Field[] fields = clazz.getDeclaredFields();

                for (Field field : fields) {
                    if (field.getAnnotation(PreferenceBinding.class) != null) {
                        PreferenceBinding fieldBinding = field.getAnnotation(PreferenceBinding.class);

                        if ((fieldBinding != null)) {
                            field.setAccessible(true);

                            prefs.put(fieldBinding.value(), null);
                            fieldBindings.add(new FieldBinding<Field, PreferenceBinding>(field, fieldBinding));
                        }
                    }
                }

                clazz = clazz.getSuperclass();
            }

            if (prefs.size() > 0) {

                resolveIds(prefs);

                for (int i = 0, c = fieldBindings.size(); i < c; i++) {
                    fb = fieldBindings.get(i);

                    PreferenceBinding annotation = (PreferenceBinding) fb.annotation;
                    // The resolved id is a string resource, and its text is the key passed to
                    // findPreference.
                    Integer resId = prefs.get(((PreferenceBinding) fb.annotation).value());

                    if (resId == null) {
                        throw new NullPointerException("Can't resolve resource " + ((PreferenceBinding) fb.annotation).value());
                    }

                    Preference preference = prefActivity.findPreference(prefActivity.getString(resId));

                    // A non-required preference that is missing from the screen leaves the field
                    // set to null.
                    if (annotation.required() && preference == null) {
                        throw new NullPointerException("Preference " + ((Field) fb.field).getName() + " requried");
                    }


                    ((Field) fb.field).set(prefActivity, preference);

                    // Listeners are attached only to preferences that were found.
                    if (preference != null) {
                        if (annotation.bindOnClick()) {
                            preference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) prefActivity);
                        }

                        if (annotation.bindOnChanged()) {
                            preference.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) prefActivity);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Every exception, runtime ones included, such as the required-preference
            // NullPointerException, is wrapped with the name of the binding in progress. "null"
            // appears when the failure came before the loop, for example in resolveIds.
            throw new RuntimeException("Assigning pref " + (((fb != null) && (fb.annotation != null)) ? ((PreferenceBinding) fb.annotation).value() : "null") + " failed", e);
        }
    }

    /**
     * At most one class below PreferenceActivity may carry PreferencesXml. With none the method
     * returns quietly; with more than one it throws RuntimeException.
     */
    public static void applyPreferencesXml(@NonNull PreferenceActivity prefActivity) {
        Class clazz = prefActivity.getClass();

        Stack<PreferencesXmlBinding> preferenceXmlBindings = new Stack<PreferencesXmlBinding>();
        int xmls = 0;

        while ((clazz != null) && (!clazz.equals(PreferenceActivity.class))) {
            PreferencesXmlBinding preferenceXmlBinding = new PreferencesXmlBinding(clazz);
            if (preferenceXmlBinding.annotation != null) {
                xmls++;
            }

            preferenceXmlBindings.push(preferenceXmlBinding);
            clazz = clazz.getSuperclass();
        }

        if (xmls < 1) // nothing to apply when no class in the hierarchy is annotated
        {
            return;
        }

        try {
            if (xmls > 1) {
                throw new RuntimeException("PreferenceXml ann defined for more that one class in hierarchy of " + prefActivity.getClass().getName());
            }
            while (!preferenceXmlBindings.empty()) { // base classes first, the concrete activity class last
                PreferencesXmlBinding preferenceXml = preferenceXmlBindings.pop();
                if (preferenceXml.annotation == null) {
                    continue;
                }

                String prefName = null;

                // The shared preferences name is taken in priority order: the literal prefName,
                // then a string resource by id, then a string resource by name. When all three are
                // empty, the manager's name is left unchanged.
                if (!StringUtils.isEmpty(preferenceXml.annotation.prefName())) {
                    prefName = preferenceXml.annotation.prefName();
                } else if (preferenceXml.annotation.prefNameResId() != 0x00000000) {
                    prefName = prefActivity.getString(preferenceXml.annotation.prefNameResId());
                } else if (!StringUtils.isEmpty(preferenceXml.annotation.prefNameResIdName())) {
                    prefName = prefActivity.getString(resolveId(preferenceXml.annotation.prefNameResIdName()));
                }

                if (!StringUtils.isEmpty(prefName)) {
                    PreferenceManager prefMgr = prefActivity.getPreferenceManager();

                    if (prefMgr != null) {
                        // The name is set before the XML is added by the invoke below.
                        prefMgr.setSharedPreferencesName(prefName);
                    }
                }


                int xmlId = resolveId(preferenceXml.annotation.value());


                preferenceXml.method.invoke(prefActivity, xmlId);
            }
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw ((RuntimeException) e);
            }
            throw new RuntimeException("Applying PreferencesXml failed", e);
        }
    }

    /**
     * Holds a class's PreferencesXml annotation and, only when that is present, the public
     * addPreferencesFromResource(int) that getMethod finds, inherited ones included; otherwise
     * method stays null. A missing method makes the constructor throw RuntimeException.
     */
    static class PreferencesXmlBinding {
        final PreferencesXml annotation;
        @Nullable
        final Method method;

        PreferencesXmlBinding(@NonNull Class<?> activityClass) {
            annotation = activityClass.getAnnotation(PreferencesXml.class);

            Method m = null;

            if (annotation != null) {
                try {
                    m = activityClass.getMethod("addPreferencesFromResource", int.class);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("Can't find addPreferencesFromResource form " + activityClass.getName());
                }

                m.setAccessible(true);
            }

            this.method = m;
        }
    }

    /**
     * Holds a class's ContentLayout annotation and, only when that is present, the public
     * setContentView(int) that getMethod finds, inherited ones included; otherwise method stays
     * null. A missing method makes the constructor throw RuntimeException.
     */
    static class ContentLayoutBinding {
        final ContentLayout annotation;
        @Nullable
        final Method method;

        ContentLayoutBinding(@NonNull Class<?> activityClass) {
            annotation = activityClass.getAnnotation(ContentLayout.class);
            Method m = null;

            if (annotation != null) {
                try {
                    m = activityClass.getMethod("setContentView", int.class);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("Can't find setContentView from " + activityClass.getName());
                }

                m.setAccessible(true);
            }

            this.method = m;
        }
    }
}
