/*
 * Gives a fragment property delegates backed by Bundle keys. Each one is registered so it can be
 * loaded from the fragment's arguments and saved state, and written on save. Factory methods build
 * a typed delegate, add it to one set and return it. onCreate, onViewStateRestored and
 * onSaveInstanceState then call restoreFrom or saveTo on every member, and onCreateView resets the
 * view delegates whenever a view is built.
 */
package tiny.lib.misc.app

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlin.properties.ReadWriteProperty
import tiny.lib.kt.state.BooleanStateDelegate
import tiny.lib.kt.state.EnumStateDelegate
import tiny.lib.kt.state.IntStateDelegate
import tiny.lib.kt.state.ParcelableStateDelegate
import tiny.lib.kt.state.StateDelegate
import tiny.lib.kt.state.StringStateDelegate
import tiny.lib.kt.state.notNull
import tiny.lib.misc.app.delegates.Delegates

abstract class ExKtFragment : ExFragment(), Delegates.BoundViewsOwner {

    override val boundViews: ArrayList<Delegates.ViewDelegate<*, *>> = arrayListOf()
    private val intentPropsCache = hashSetOf<StateDelegate<*>>()

    fun <R: ExKtFragment, T : Enum<T>> enumExtra(extra: String, defaultValue: T, values: Array<T>): ReadWriteProperty<R, T> {
        val res = EnumStateDelegate(extra, defaultValue, values)
        intentPropsCache.add(res)
        return res
    }

    fun <R: ExKtFragment, T : Parcelable> parcelableExtra(extra: String, def: T?): ReadWriteProperty<R, T?> {
        val res = ParcelableStateDelegate(extra, def)
        intentPropsCache.add(res)
        return res
    }

    /**
     * Only the inner delegate joins the set; the property receives the wrapper from notNull.
     */
    fun <R: ExKtFragment, T : Parcelable> parcelableExtraNonNull(extra: String, defaultValue: T): ReadWriteProperty<R, T> {
        val res = ParcelableStateDelegate(extra, defaultValue)
        intentPropsCache.add(res)
        return res.notNull()
    }

    fun <R: ExKtFragment> booleanExtra(name: String, def: Boolean = false): ReadWriteProperty<R, Boolean> {
        val res = BooleanStateDelegate(name, def)
        intentPropsCache.add(res)
        return res
    }

    fun <R: ExKtFragment> intExtra(name: String, def: Int = 0): ReadWriteProperty<R, Int> {
        val res = IntStateDelegate(name, def)
        intentPropsCache.add(res)
        return res
    }

    fun <R: ExKtFragment> stringExtra(name: String, defaultValue: String = ""): ReadWriteProperty<R, String> {
        val res = StringStateDelegate(name, defaultValue)
        intentPropsCache.add(res)
        return res
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read first, then saved state, so for a key present in both the saved-state
        // restoreFrom call runs last.
        arguments?.let { readExtras(it) }
        savedInstanceState?.let { readExtras(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveExtras(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Saved state is read here as well as in onCreate, so when one exists each delegate gets
        // restoreFrom from it twice.
        savedInstanceState?.let { readExtras(it) }
    }

    protected fun readExtras(bundle: Bundle) {
        intentPropsCache.forEach {
            it.restoreFrom(bundle)
        }
    }

    protected fun saveExtras(bundle: Bundle) {
        intentPropsCache.forEach {
            it.saveTo(bundle)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A fragment can build its view more than once in its life, so the view delegates are
        // reset on every call, before the superclass inflates.
        applyBindViewAnnotations = false
        boundViews.forEach {
            it.reset()
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
