/*
 * Gives preference-fragment subclasses delegates for views and preferences, and keeps each
 * delegate it hands out. Every time onCreateView runs, all registered view and preference
 * delegates are reset before the superclass builds the view.
 */
package tiny.lib.misc.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import kotlin.properties.ReadOnlyProperty
import tiny.lib.misc.app.delegates.Delegates

abstract class BindingPreferenceFragment : BasePreferenceFragment(), Delegates.BoundViewsOwner {

    override val boundViews = arrayListOf<Delegates.ViewDelegate<*, *>>()
    private val boundPrefs = mutableListOf<Delegates.PreferenceFragmentDelegate<*, *>>()

    /**
     * apply returns the delegate it registers, so the property and the reset list share one
     * object.
     */
    fun <R: BindingPreferenceFragment, T : Preference> bindPref(prefKey: String? = null): ReadOnlyProperty<R, T> =
        Delegates.PreferenceFragmentDelegate<R, T>(prefKey).apply {
            boundPrefs.add(this)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        boundViews.forEach {
            it.reset()
        }
        boundPrefs.forEach {
            it.reset()
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
