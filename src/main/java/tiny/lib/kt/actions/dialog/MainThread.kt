package tiny.lib.kt.actions.dialog

import app.init.InstanceFactory

/** Runs block on the main thread: at once when called there, else posted to it. */
fun onMainThreadInvoke(block: () -> Unit) {
    if (Thread.currentThread() == InstanceFactory.getMainThread()) block() else InstanceFactory.post { block() }
}
