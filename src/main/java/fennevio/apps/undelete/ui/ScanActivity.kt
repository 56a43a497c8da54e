package fennevio.apps.undelete.ui

import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import androidx.recyclerview.widget.SortedList
import com.squareup.picasso.Picasso
import fennevio.apps.undelete.core.ui.R
import fennevio.apps.undelete.storage.FileType
import fennevio.apps.undelete.ui.base.MessageState
import fennevio.apps.undelete.ui.base.SuperscriptCounter
import fennevio.apps.undelete.util.AnalyzerProvider
import fennevio.apps.undelete.util.SettingsStore
import fennevio.apps.undelete.util.TransferListener
import java.util.concurrent.ExecutorService
import kotlin.jvm.functions.Function2
import tiny.lib.kt.dialog.Dialogs
import tiny.lib.kt.actions.dialog.util.prepareDialog
import tiny.lib.kt.actions.dialog.util.prepareUiCall
import tiny.lib.kt.actions.logErrorSelf
import tiny.lib.kt.actions.runOnUi
import tiny.lib.log.TinyLogger
import tiny.lib.misc.utils.EventBus

class ScanActivity : Activity() {

    object FirstServiceResolver : () -> Any {
        override fun invoke(): Any = app.registry.AppHolder.getRegistry().resolve(object : app.registry.scope.TypeReference<TransferListener>() {}.type)
    }

    object SecondServiceResolver : () -> Any {
        override fun invoke(): Any = app.registry.AppHolder.getRegistry().resolve(object : app.registry.scope.TypeReference<AnalyzerProvider>() {}.type)
    }

    object PicassoType : app.registry.scope.TypeReference<Picasso>()

    object FileTypeMapperA : (Int) -> FileType {
        override fun invoke(i: Int): FileType = FileType.fromInt(i)
    }

    object FileTypeMapperB : (Int) -> FileType {
        override fun invoke(i: Int): FileType = FileType.fromInt(i)
    }

    object FileTypeMapperC : (Int) -> FileType {
        override fun invoke(i: Int): FileType = FileType.fromInt(i)
    }

    // Runs the action; a failed result is retried in the background, after the last retry an error dialog is offered
    private class SafeCallRunnable(private val activity: ScanActivity,
                                   private val action: (() -> MessageState),
                                   private val retries: Int,
                                   private val service: ExecutorService
    ) : Runnable {
        override fun run() {
            activity.dialog = null

            val res = try {
                action()
            } catch (e: Exception) {
                // The exception is logged only while the activity is alive and not scanning.
                if (!activity.isFinishing && !activity.isDestroyed && !activity.isScanning) {
                    activity.logErrorSelf("runSafe", e)
                }
                // An exception becomes a non-pending failure, so it goes through the same retry
                // and error path as a failed result.
                MessageState(false, activity.getString(R.string.unknown_error), false)
            }

            // A pending result, or an activity that is finishing, destroyed or no longer scanning,
            // ends the run without a retry or an error dialog.
            if (res.isPending || activity.isFinishing || activity.isDestroyed || !activity.isScanning) {
                activity.dialog = null
            } else if(retries > 0) {
                // Each automatic retry passes one fewer retry, so retries of 2 gives at most three
                // runs before the error dialog.
                activity.runInBackground(service, retries - 1, action)
            } else {
                prepareUiCall()
                // showError runs directly when already on the thread o.a.a.b.i() returns;
                // otherwise it is posted through o.a.a.b.b.
                if (Thread.currentThread() == o.a.a.b.i()) {
                    showError(res)
                } else {
                    o.a.a.b.b(Runnable { showError(res) })
                }
            }

            // Cleared on every path, including after a retry was scheduled.
            activity.isScanning = false
        }

        // While the activity is paused the dialog is kept for later and only a toast is shown
        private fun showError(res: MessageState) {
            try {
                prepareDialog()
                val builder = Dialogs.Builder()
                builder.setTitle(R.string.error)
                builder.setMessage(res.message)
                builder.setPositiveButton(R.string.retry) {
                    // The Retry button restarts with the same retry count, not one fewer.
                    activity.runInBackground(service, retries, action)
                }
                builder.setNegativeButton(R.string.close) {
                    activity.stopScan()
                }
                val dialog = builder.create()

                when(activity.isPaused2) {
                    true -> {
                        Toast.makeText(activity, "${activity.getString(R.string.error)}: ${res.message}!", Toast.LENGTH_LONG).show()
                        // The built dialog is kept on the activity instead of being shown while
                        // paused.
                        activity.dialog = dialog
                    }

                    else -> {
                        dialog.show()
                    }
                }
            } catch (e: Exception) {
                // If building or showing the dialog throws, a toast with the same message is shown
                // instead.
                TinyLogger.error("safeCall", e)
                Toast.makeText(activity, "${activity.getString(R.string.error)}: ${res.message}!", Toast.LENGTH_LONG).show()
            }
        }
    }

    class RefreshListTask(private val activity: ScanActivity, private val counter: SuperscriptCounter, private val list: SortedList<*>?) : () -> Unit {
        override fun invoke() {
            refresh()
        }

        private fun refresh() {
            activity.runOnUi {
                // A null list counts as 0.
                counter.value = list?.size() ?: 0

                activity.pagerHeader.invalidate()
            }
        }
    }

    class ConfirmDialogHandler(private val choice: Dialogs.ChoiceBuilder, private val activity: ScanActivity): Function2<DialogInterface, Int, Unit> {
        override fun invoke(dialog: DialogInterface, which: Int) {
            // Mode is 1 only when the default choice was picked.
            activity.errorHandler.mode = if (which == choice.defaultIndex) 1 else 0
            activity.errorHandler.value = choice.selectedIndex

            SettingsStore.instance.save()

            EventBus.postEvent(eventName(), eventName())
        }
    }

}
