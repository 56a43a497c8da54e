/*
 * Builds Kotlin read/write property delegates whose value lives in a BasePreferenceHelper rather
 * than in the delegate. boolProperty pairs a getter and a setter into a PropertyDelegate; on each
 * property read or write, PropertyDelegate calls them with the helper that owns the property as
 * thisRef. The factory keeps no state, and one eagerly created instance is shared.
 */
package tiny.lib.kt.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

import tiny.lib.misc.utils.BasePreferenceHelper;

public final class DelegateFactory {

    @NotNull
    public final ReadWriteProperty<BasePreferenceHelper, Boolean> boolProperty(final int key, final int defaultId) {
        return new PropertyDelegate<Boolean>(new Function2<BasePreferenceHelper, KProperty<?>, Boolean>() {
            @Override
            @NotNull
            public Boolean invoke(@NotNull BasePreferenceHelper $receiver, @NotNull KProperty<?> it) {
                Intrinsics.checkNotNullParameter($receiver, "$receiver");
                Intrinsics.checkNotNullParameter(it, "it");
                return $receiver.getBooleanPref(key, defaultId);
            }
        }, new Function3<BasePreferenceHelper, Boolean, KProperty<?>, Unit>() {
            @Override
            public Unit invoke(@NotNull BasePreferenceHelper $receiver, Boolean value, @NotNull KProperty<?> prop) {
                Intrinsics.checkNotNullParameter($receiver, "$receiver");
                Intrinsics.checkNotNullParameter(prop, "prop");
                // Unboxing means that assigning a null Boolean throws NullPointerException here,
                // before setBoolean is reached.
                $receiver.setBoolean(key, value.booleanValue());
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Holds no value itself; because every call goes to the helper passed as thisRef, one delegate
     * can serve properties on several helper instances.
     */
    private static final class PropertyDelegate<T> implements ReadWriteProperty<BasePreferenceHelper, T> {

        @NotNull
        private final Function2<BasePreferenceHelper, KProperty<?>, T> getter;

        @NotNull
        private final Function3<BasePreferenceHelper, T, KProperty<?>, Unit> setter;

        public PropertyDelegate(@NotNull Function2<? super BasePreferenceHelper, ? super KProperty<?>, ? extends T> getter, @NotNull Function3<? super BasePreferenceHelper, ? super T, ? super KProperty<?>, Unit> setter) {
            Intrinsics.checkNotNullParameter(getter, "getter");
            Intrinsics.checkNotNullParameter(setter, "setter");
            // The casts store the wildcard-typed functions in exactly typed fields; they are only
            // ever invoked with a BasePreferenceHelper and a value of type T.
            this.getter = (Function2)getter;
            this.setter = (Function3)setter;
        }

        @Override
        public T getValue(@NotNull BasePreferenceHelper thisRef, @NotNull KProperty<?> property) {
            Intrinsics.checkNotNullParameter(thisRef, "thisRef");
            Intrinsics.checkNotNullParameter(property, "property");
            return this.getter.invoke(thisRef, property);
        }

        @Override
        public void setValue(@NotNull BasePreferenceHelper thisRef, @NotNull KProperty<?> property, T value) {
            Intrinsics.checkNotNullParameter(thisRef, "thisRef");
            Intrinsics.checkNotNullParameter(property, "property");
            // Function3 takes the value before the property, which is the reverse of the order in
            // setValue's own parameters.
            this.setter.invoke(thisRef, value, property);
        }
    }

    @NotNull
    public static final DelegateFactory instance;

    private DelegateFactory() {
    }

    static {
        // Created eagerly when the class loads, so instance is set before any code can read it.
        DelegateFactory factory = new DelegateFactory();
        instance = factory;
    }
}
