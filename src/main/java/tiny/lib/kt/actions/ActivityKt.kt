package tiny.lib.kt.actions

import android.app.Activity

/** Starts activity T with the given extras. */
inline fun <reified T : Activity> Activity.startActivity(vararg extras: Pair<String, Any?>) =
    ActivityExtensions.startActivity(this, null, T::class.java, *extras)
