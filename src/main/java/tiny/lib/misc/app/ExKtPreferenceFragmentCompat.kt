/*
 * Gives a compat preference fragment delegates for views and preferences, keeping each one it
 * creates. On each onCreateView the view delegates are reset before the superclass builds the
 * view; the preference delegates are kept in their own list.
 */
package tiny.lib.misc.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import kotlin.properties.ReadOnlyProperty
import tiny.lib.misc.app.delegates.Delegates

abstract class ExKtPreferenceFragmentCompat : ExPreferenceFragmentCompat(), Delegates.BoundViewsOwner {

    override val boundViews: ArrayList<Delegates.ViewDelegate<*, *>> = arrayListOf()
    private val boundPrefs = mutableListOf<Delegates.CompatPreferenceFragmentDelegate<*, *>>()

    /**
     * apply hands back the registered delegate itself, so the property and the list hold one
     * object.
     */
    fun <R: ExKtPreferenceFragmentCompat, T : Preference> bindPref(prefKey: String? = null): ReadOnlyProperty<R, T> =
            Delegates.CompatPreferenceFragmentDelegate<R, T>(prefKey).apply {
                boundPrefs.add(this)
            }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        boundViews.forEach {
            it.reset()
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
