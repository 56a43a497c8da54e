@file:JvmName("BindViewKt")

package tiny.lib.misc.app

import android.view.View
import kotlin.properties.ReadOnlyProperty
import tiny.lib.misc.app.delegates.Delegates

/**
 * A view found by the resource name "R.id.<key>", or "R.id.<property name>" without a key; it is
 * looked up again after the owner's views are rebuilt.
 */
@Suppress("UNCHECKED_CAST")
fun <R : Delegates.BoundViewsOwner, T : View> R.bindView(key: String? = null): ReadOnlyProperty<R, T> =
    Delegates.ViewDelegate<R, T>(key).also { boundViews.add(it) } as ReadOnlyProperty<R, T>
