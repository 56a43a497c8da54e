/*
 * Property delegates that find views and preferences on first read by turning a resource name
 * string into an id through ViewInjector.resolveId. Without a key, views use "R.id." plus the
 * property name and preferences use "R.string." plus it; preference names are then read as string
 * resources and used as preference keys. Each delegate caches its own result, and ViewDelegate and
 * PreferenceFragmentDelegate offer reset to force a new lookup.
 */
package tiny.lib.misc.app.delegates

import android.app.Activity
import android.preference.Preference
import android.preference.PreferenceActivity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceFragment
import androidx.preference.PreferenceFragmentCompat
import java.util.ArrayList
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import tiny.lib.kt.dialog.ContextHolder
import tiny.lib.misc.app.PreferenceHost

@Suppress("UNCHECKED_CAST")
object Delegates {
    
    /**
     * Single name-to-id entry point that every delegate here calls.
     */
    fun resolveId(id: String): Int = ViewInjector.resolveId(id)
    
    // Resolves the view lazily; without an explicit key the id is named after the property.
    class ViewDelegate<R, T : View>(private val key: String?) : ReadOnlyProperty<R, T?> {
        
        // Separates "not looked up yet" from "looked up and got null", so a missing view is not
        // searched for again until reset.
        private var initialized = false
        private var value: T? = null
        
        // After this, the next getValue searches the owner's hierarchy again instead of returning
        // the cached view.
        fun reset() {
            initialized = false
            value = null
        }
        
        override fun getValue(thisRef: R, property: KProperty<*>): T? {
            if (!initialized) {
                // Set before the lookup, so if thisRef is none of the three types, null is cached
                // and later reads return null without retrying.
                initialized = true
                if (thisRef is Activity) {
                    val generatedId = key ?: "R.id.${property.name}"
                    value = thisRef.findViewById<View>(resolveId(generatedId)) as T
                    
                } else if (thisRef is Fragment) {
                    val generatedId = key ?: "R.id.${property.name}"
                    // A Fragment whose view is not created yet yields null, and that null stays
                    // cached until reset.
                    value = thisRef.view?.findViewById(resolveId(generatedId)) as T?
                    
                } else if (thisRef is View) {
                    val generatedId = key ?: "R.id.${property.name}"
                    value = thisRef.findViewById<View>(resolveId(generatedId)) as T
                }
                
            }
            return value
        }
    }
    
    interface BoundViewsOwner {
        val boundViews: ArrayList<ViewDelegate<*, *>>
    }
    
    class PreferenceFragmentDelegate<R : PreferenceFragment, T : androidx.preference.Preference>
        (private val key: String?) : ReadOnlyProperty<R, T> {
        
        private var initialized = false
        private var value: T? = null
        
        fun reset() {
            initialized = false
            value = null
        }
        
        override fun getValue(thisRef: R, property: KProperty<*>): T {
            if (!initialized) {
                initialized = true
                val generatedId = key ?: "R.string.${property.name}"
                // With no key, a property named volume gives "R.string.volume"; its resolved
                // string text becomes the preference key.
                value = thisRef.findPreference<androidx.preference.Preference>(thisRef.getString(resolveId(generatedId))) as T
            }
            return value as T
        }
    }
    
    class CompatPreferenceFragmentDelegate<R : PreferenceFragmentCompat, T : androidx.preference.Preference>
        (private val key: String?) : ReadOnlyProperty<R, T> {
        
        private var initialized = false
        private var value: T? = null
        
        /**
         * There is no reset here, so the first lookup result is kept for the delegate's whole
         * life.
         */
        override fun getValue(thisRef: R, property: KProperty<*>): T {
            if (!initialized) {
                initialized = true
                val generatedId = key ?: "R.string.${property.name}"
                value = thisRef.findPreference<androidx.preference.Preference>(thisRef.getString(resolveId(generatedId))) as T
            }
            return value as T
        }
    }
    
    class PreferenceDelegate<R, T : Preference>
        (private val key: String?,
         private val changeListener: Boolean,
         private val clickListener: Boolean)

        : ReadOnlyProperty<R, T> {
        
        private var value: T? = null
        
        override fun getValue(thisRef: R, property: KProperty<*>): T {
            
            // A null check instead of a flag, so a failed lookup is retried on every read, and
            // listeners are attached on the read that first finds the preference.
            if (value == null) {
                
                if (thisRef is PreferenceHost) {
                    val generatedId = key ?: "R.string.${property.name}"
                    // The string comes from ContextHolder.instance rather than thisRef, so the
                    // host need not be a Context.
                    value = thisRef.findPreference(
                        ContextHolder.instance.getString(resolveId(generatedId))) as T?
                    
                } else if (thisRef is PreferenceActivity) {
                    val generatedId = key ?: "R.string.${property.name}"
                    value = thisRef.findPreference(
                        ContextHolder.instance.getString(resolveId(generatedId))) as T?
                    
                }
                
                
                // The owner becomes the listener only when the flag is set and it implements the
                // interface; otherwise the preference keeps its current listener.
                if (changeListener && thisRef is Preference.OnPreferenceChangeListener) {
                    value?.onPreferenceChangeListener = thisRef
                }
                
                if (clickListener && thisRef is Preference.OnPreferenceClickListener) {
                    value?.onPreferenceClickListener = thisRef
                }
            }
            
            // Throws NullPointerException when no preference was found or thisRef is neither host
            // type.
            return value!!
        }
    }
    
}
