/*
 * Hosts one JobFragment in the main frame and tells it when the screen moves between foreground
 * and background. onResume sets state to Active and onUserLeaveHint sets it to Background, and the
 * fragment is notified only on an actual change. Back presses go through the fragment's
 * confirmAbort. The activity also runs at most one support action mode at a time, configured
 * through an ActionModeCallback builder block, and a partial wake lock held in the companion and
 * shared by all instances.
 */
package fennevio.apps.undelete.ui.base

import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import app.init.annotations.ContentLayout
import fennevio.apps.undelete.core.ui.R
import tiny.lib.kt.dialog.ContextHolder
import tiny.lib.kt.actions.logDebugSelf
import tiny.lib.log.TinyLogger

@ContentLayout("R.layout.activity_job")
abstract class JobActivity: BaseActivity()
{
    /**
     * Stays null until attachFragment runs, so earlier state changes and back presses reach no
     * fragment.
     */
    private var fragment: JobFragment? = null
    private var actionModeCallback: ActionModeCallback? = null

    enum class ActivityState {
        Background,
        Active
    }

    var state: ActivityState = ActivityState.Active
        set(v) {
            // Guards against repeat notifications, e.g. onResume while already Active calls
            // nothing.
            if (field != v) {
                field = v
                fragment?.onActivityStateChanged(v)
            }
        }

    /**
     * The default handlers return true or do nothing; because they are assigned before the init
     * block runs, setters called inside the builder block replace them.
     */
    inner class ActionModeCallback(init: ActionModeCallback.() -> Unit) : ActionMode.Callback {
        private var onCreateBlock: (ActionMode, Menu) -> Boolean = { _: ActionMode, _: Menu -> true }
        private var onPrepareBlock: (ActionMode, Menu) -> Boolean = { _: ActionMode, _: Menu -> true }
        private var onItemClickedBlock: (ActionMode, MenuItem) -> Boolean = { _: ActionMode, _: MenuItem -> true }
        private var onDestroyBlock: (ActionMode) -> Unit = {}

        var actionMode: ActionMode? = null
            private set

        fun onCreate(block: (ActionMode, Menu) -> Boolean) {
            onCreateBlock = block
        }

        fun onPrepare(block: (ActionMode, Menu) -> Boolean) {
            onPrepareBlock = block
        }

        fun onItemClicked(block: (ActionMode, MenuItem) -> Boolean) {
            onItemClickedBlock = block
        }

        fun onDestroy(block: (ActionMode) -> Unit) {
            onDestroyBlock = block
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = onItemClickedBlock(mode, item)
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Kept so currentActionMode and finishActionMode can reach the running mode.
            actionMode = mode
            return onCreateBlock(mode, menu)
        }
        override fun onDestroyActionMode(mode: ActionMode) {
            // Clearing the field lets requestActionMode start a new mode and makes
            // currentActionMode null.
            actionModeCallback = null
            onDestroyBlock(mode)
        }
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = onPrepareBlock(mode, menu)

        init { if (TinyLogger.debugEnabled) logDebugSelf("Created", null); init() }
    }

    /** The action mode that requestActionMode started, while it is shown. */
    val currentActionMode: ActionMode?
        get() = actionModeCallback?.actionMode

    fun requestActionMode(block: ActionModeCallback.() -> Unit) {
        // A request made while a mode is active is dropped, and its block never runs.
        if (actionModeCallback == null) {
            actionModeCallback = ActionModeCallback(block)
            startSupportActionMode(actionModeCallback!!)
        }
    }

    protected fun attachFragment(fragment: JobFragment) {
        this.fragment = fragment
        supportFragmentManager.beginTransaction().apply {
            // add rather than replace, so a second call stacks another fragment while the field
            // tracks only the latest.
            add(R.id.mainFrame, fragment)
        }.commit()
    }

    override fun onBackPressed() {
        // A missing fragment gives null, which is not false, so back proceeds; only an explicit
        // false blocks it.
        if (fragment?.confirmAbort() != false)
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        state = ActivityState.Active
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        state = ActivityState.Background
    }

    fun acquireWakeLock() {
        // Wake locks are reference-counted by default; the isHeld guard keeps the count at one, so
        // a single release frees the lock.
        if (wakeLock?.isHeld == false)
            wakeLock?.acquire()
    }

    fun releaseWakeLock() {
        if (wakeLock?.isHeld == true)
            wakeLock?.release()
    }

    fun finishActionMode() {
        currentActionMode?.finish()
    }

    companion object {
        /**
         * Created once on first use without locking; if the power service is unavailable it is
         * null and acquire and release do nothing.
         */
        private val wakeLock: PowerManager.WakeLock? by lazy(LazyThreadSafetyMode.NONE) {
            (ContextHolder.instance.getSystemService(Context.POWER_SERVICE) as PowerManager?)?.let { pm ->
                pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "undelete:restore_lock")
            }
        }
    }

}
