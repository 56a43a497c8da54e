package tiny.lib.kt.actions.ui

import tiny.lib.kt.dialog.ContextHolder
import tiny.lib.kt.dialog.Dialogs

// Context-free forms of the async helpers, on the app's threads.

/** Runs block off the UI thread, on the default pool. */
fun doAsync(block: () -> Unit) = ContextHolder.instance.defaultExecutor().submit(block)

/** Runs block on the UI thread. */
fun <T> runOnUiThread(block: () -> T) = ContextHolder.instance.runOnUiThread(block)

/** An error dialog's builder set up by init; the caller creates and shows it. */
fun errorDialog(init: Dialogs.ButtonsBuilder.() -> Unit) = Dialogs.ButtonsBuilder().apply(init)
