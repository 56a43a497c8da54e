/*
 * Gives an activity property delegates backed by Bundle keys. Each one is registered so it can be
 * loaded from the launching intent's extras, new intents and saved state, and written back on
 * save. Factory methods create a typed delegate, add it to a shared set and return it. The
 * lifecycle overrides then walk that set calling restoreFrom or saveTo. Because property delegates
 * are created while the object is constructed, the set is filled before onCreate runs.
 */
package tiny.lib.misc.app

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.CallSuper
import kotlin.properties.ReadWriteProperty
import tiny.lib.kt.state.BooleanStateDelegate
import tiny.lib.kt.state.EnumStateDelegate
import tiny.lib.kt.state.IntStateDelegate
import tiny.lib.kt.state.ParcelableStateDelegate
import tiny.lib.kt.state.StateDelegate
import tiny.lib.kt.state.StringStateDelegate
import tiny.lib.kt.state.notNull
import tiny.lib.misc.app.delegates.Delegates

abstract class ExKtAppCompatActivity : ExAppCompatActivity(), Delegates.BoundViewsOwner {

    override val boundViews: ArrayList<Delegates.ViewDelegate<*, *>> = arrayListOf()

    /**
     * A hash set, so a delegate added twice is kept once and the order of restore and save calls
     * is not fixed.
     */
    private val intentPropsCache = hashSetOf<StateDelegate<*>>()

    fun <R: ExKtAppCompatActivity, T : Enum<T>> enumExtra(extra: String, defaultValue: T, values: Array<T>): ReadWriteProperty<R, T> {
        val res = EnumStateDelegate(extra, defaultValue, values)
        intentPropsCache.add(res)
        return res
    }

    fun <R: ExKtAppCompatActivity, T : Parcelable> parcelableExtra(extra: String, def: T?): ReadWriteProperty<R, T?> {
        val res = ParcelableStateDelegate(extra, def)
        intentPropsCache.add(res)
        return res
    }

    /**
     * The inner delegate is what gets registered and saved; only the wrapper from notNull is
     * returned to the property.
     */
    fun <R: ExKtAppCompatActivity, T : Parcelable> parcelableExtraNonNull(extra: String, defaultValue: T): ReadWriteProperty<R, T> {
        val res = ParcelableStateDelegate(extra, defaultValue)
        intentPropsCache.add(res)
        return res.notNull()
    }

    fun <R: ExKtAppCompatActivity> booleanExtra(name: String, def: Boolean = false): ReadWriteProperty<R, Boolean> {
        val res = BooleanStateDelegate(name, def)
        intentPropsCache.add(res)
        return res
    }

    fun <R: ExKtAppCompatActivity> intExtra(name: String, def: Int = 0): ReadWriteProperty<R, Int> {
        val res = IntStateDelegate(name, def)
        intentPropsCache.add(res)
        return res
    }

    fun <R: ExKtAppCompatActivity> stringExtra(name: String, defaultValue: String = ""): ReadWriteProperty<R, String> {
        val res = StringStateDelegate(name, defaultValue)
        intentPropsCache.add(res)
        return res
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // This is set, and the view delegates are reset, before super.onCreate, so the superclass
        // already sees them during its own onCreate.
        applyBindViewAnnotations = false
        boundViews.forEach { it.reset() }
        super.onCreate(savedInstanceState)

        // Runs after super.onCreate, so until then no delegate has had restoreFrom called. Saved
        // state is read second, so its restoreFrom calls come after those for the intent.
        intent.extras?.let { readExtras(it) }
        savedInstanceState?.let { readExtras(it) }
    }

    @CallSuper
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.extras?.let { readExtras(it) }
    }

    @CallSuper
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        readExtras(savedInstanceState)
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveExtras(outState)
    }

    protected fun saveExtras(bundle: Bundle) {
        intentPropsCache.forEach {
            it.saveTo(bundle)
        }
    }

    protected fun readExtras(bundle: Bundle) {
        intentPropsCache.forEach {
            it.restoreFrom(bundle)
        }
    }
}
