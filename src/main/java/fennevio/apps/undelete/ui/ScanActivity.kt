/*
 * Scans one storage volume for deleted files and lists the results in one tab per file category,
 * while also hosting restore and shred operations on those results. onCreate reads the volume and
 * scan mode from saved state or launch extras, registers categories with StorageHelper, builds the
 * tabs and starts the scan on a single-thread executor through SafeCallRunnable, which decides
 * after each run whether to stop, retry or show an error. The scan's progress callback drives an
 * in-screen progress view and, while the user is away, an ongoing notification under id 2 whose
 * single action is rewritten for resume, pause or show results. Shared flags such as isScanning,
 * isRestoring, isShredding and the abort flags tie back and up handling, selection mode and the
 * abort dialogs to whichever operation is running.
 */
package fennevio.apps.undelete.ui

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.os.RemoteException
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.view.ActionMode
import androidx.core.app.NotificationCompat
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.Picasso
import com.tbruyelle.rxpermissions2.RxPermissions
import fennevio.apps.undelete.core.ui.R
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.FileType
import fennevio.apps.undelete.storage.StorageVolume
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem
import fennevio.apps.undelete.ui.base.BaseActivity
import fennevio.apps.undelete.ui.base.FileRestorer
import fennevio.apps.undelete.ui.base.InstanceIdProvider
import fennevio.apps.undelete.ui.base.MessageState
import fennevio.apps.undelete.ui.base.ProgressStatusView
import fennevio.apps.undelete.ui.base.PurchaseGate
import fennevio.apps.undelete.ui.base.RestoreTarget
import fennevio.apps.undelete.ui.base.ShredTarget
import fennevio.apps.undelete.ui.base.SuperscriptCounter
import fennevio.apps.undelete.ui.fragments.FileListFragment
import fennevio.apps.undelete.ui.fragments.FiltersFragment
import fennevio.apps.undelete.ui.widgets.GrowingLayout
import fennevio.apps.undelete.ui.widgets.SmartUpdateFrame
import fennevio.apps.undelete.util.FileIndex
import fennevio.apps.undelete.util.ScanSettings
import fennevio.apps.undelete.util.StorageHelper
import fennevio.apps.undelete.util.UndeleteService
import fennevio.apps.undelete.util.UndeleterSettings
import fennevio.apps.undelete.util.AnalyzerProvider
import fennevio.apps.undelete.util.TransferListener
import app.init.InstanceFactory
import app.init.annotations.ContentLayout
import app.registry.AppHolder
import com.squareup.picasso.PicassoExtensionsKt
import android.content.DialogInterface
import androidx.recyclerview.widget.SortedList
import tiny.lib.kt.actions.IntentExtensions
import tiny.lib.kt.actions.logDebug
import tiny.lib.kt.actions.logError
import tiny.lib.kt.actions.logErrorSelf
import tiny.lib.kt.actions.runOnUi
import tiny.lib.kt.dialog.ContextHolder
import tiny.lib.kt.dialog.Dialogs
import tiny.lib.log.TinyLogger
import tiny.lib.misc.app.TabPagerAdapter
import tiny.lib.misc.app.bindView
import tiny.lib.misc.utils.EventBus
import tiny.lib.misc.utils.IntentUtils
import tiny.lib.views.viewpager.TitlePageIndicator
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates

/**
 * Implements the restore, shred and purchase hooks that the shared base code calls back into,
 * mostly by returning its own fields or delegating to the helpers' default implementations; file
 * list fragments reach it as FileListFragment.Host.
 */
@ContentLayout("R.layout.scan_activity")
class ScanActivity : BaseActivity(), FileRestorer, PurchaseGate, RestoreTarget, ShredTarget, EventBus.EventListener, FileListFragment.Host {

    /**
     * One notification action, created once and then rewritten in place by updateResumeAction,
     * showResultsAction and showPausedNotification. startScan adds this same instance to the
     * builder, so the next build shows whichever state was applied last. It starts out as
     * resume-in-background, pointing at UndeleteService.
     */
    private val resumeAction by lazy(LazyThreadSafetyMode.NONE) {
        NotificationCompat.Action(
            ContextHolder.instance.resolveId("R.drawable.ic_action_av_play"),
            getString(R.string.resume_in_background),
            IntentExtensions.asPendingService(Intent(getContext(), UndeleteService::class.java).setAction(UndeleteService.ACTION_RESUME_SCAN_BACKGROUND),
                0, 0, this, 3, null)
        )
    }

    /**
     * Partial wake lock tagged with LOG_TAG, held by the scan task from just before the file
     * system opens until its finally block; it is null when the power service is unavailable,
     * hence the safe calls.
     */
    private val wakeLockLazy by lazy(LazyThreadSafetyMode.NONE) {
        (getSystemService(Context.POWER_SERVICE) as PowerManager?)?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG)
    }

    /**
     * Cancels and posts the scan notification, always under id 2.
     */
    private val notificationManagerLazy by lazy(LazyThreadSafetyMode.NONE) {
        getSystemService(Context.NOTIFICATION_SERVICE)!! as NotificationManager
    }

    /**
     * Reopens this activity; FLAG_ACTIVITY_SINGLE_TOP lets a running instance receive it through
     * onNewIntent instead of a new copy being started. Serves as the notification's tap target and
     * as the show-results action.
     */
    private val contentIntentLazy by lazy(LazyThreadSafetyMode.NONE) {
        IntentExtensions.asPendingActivity(IntentExtensions.asIntent(ScanActivity::class.java, null).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            0, 0, this, 3, null)
    }

    /**
     * The channel helper runs on the same first access that creates the builder, so it has run
     * before anything is posted on "main_notifications".
     */
    private val notificationBuilderLazy by lazy(LazyThreadSafetyMode.NONE) {
        InstanceIdProvider.channelHelper.createChannel(this)
        NotificationCompat.Builder(this, "main_notifications")
    }

    private val storageHelper: StorageHelper by lazy { StorageHelper() }

    /**
     * Supplies the options passed to FileIndex.openFileSystem.
     */
    private val scanSettings by lazy { ScanSettings() }

    /**
     * Container that stacks the scan, restore and shred progress views; each is added and removed
     * as its operation starts and ends.
     */
    private val progressView: GrowingLayout by bindView("R.id.progress")
    override fun getProgress() = progressView
    private val mainFrame: SmartUpdateFrame by bindView()

    private val pagerHeader: TitlePageIndicator by bindView()
    private val pager: ViewPager by bindView()
    /**
     * Set in setupTabs before any tab is added; as with every Delegates.notNull field here,
     * reading it earlier throws.
     */
    private var pagerAdapter: TabPagerAdapter by Delegates.notNull()

    /**
     * One counter per added tab, in tab order; RefreshListTask updates each as its category list
     * changes.
     */
    private val tabs = ArrayList<SuperscriptCounter>()
    /**
     * Single thread, so a scan task and any retries it schedules run one after another.
     */
    private val scheduler = Executors.newSingleThreadExecutor()

    /**
     * Set on the executor thread once FileIndex opens the volume; stays null until then or when
     * opening fails, which is why every use goes through a safe call.
     */
    private var fileSystem: RemoteFileSystem? = null
    /**
     * Error dialog held back while the activity was paused; onResume shows it and SafeCallRunnable
     * clears it at the start of each run.
     */
    private var dialog: AlertDialog? = null
    /**
     * The three progress views are inflated at the end of setupTabs, which onCreate calls before
     * startScan uses scanProgress.
     */
    private var scanProgress: ProgressStatusView by Delegates.notNull()
    private var restoreProgress: ProgressStatusView by Delegates.notNull()
    override fun getStatusView2() = restoreProgress
    private var shredProgress: ProgressStatusView by Delegates.notNull()
    override fun getStatusView() = shredProgress

    private var deepScan: Boolean = false
    /**
     * Stays empty when the launch extras carry no file types; then no single categories are
     * registered.
     */
    private var fileTypes: IntArray = IntArray(0)

    private var actionMode: ActionMode? = null
    override fun getActionMode() = actionMode

    /**
     * Assigned in onCreate from the extras or saved state; the activity finishes before that point
     * if none was passed.
     */
    override var volume: StorageVolume by Delegates.notNull()

    private var shredFiles: Boolean = false

    /**
     * Raised by abortRestore; a second abort while it is already set tears the restore view down
     * at once.
     */
    private val restoreAborting = AtomicBoolean(false)
    override fun getAbortFlag2() = restoreAborting

    /**
     * Raised by abortShred; a second abort while it is already set removes the shred view at once.
     */
    private val shredAborting = AtomicBoolean(false)
    override fun getAbortFlag() = shredAborting

    private var genericScan: Boolean = false

    /**
     * True while the user has left the screen during a scan; the progress callback and the
     * notification helpers post the notification only while it is set, and onResume and stopScan
     * clear it.
     */
    private var inBackground: Boolean = false
    private val rxPermissions: RxPermissions by lazy {
        RxPermissions(this)
    }
    override fun getPermissions() = rxPermissions

    /**
     * Exposed to Java as isActivityPaused; set by onUserLeaveHint during a scan and cleared in
     * onResume, and showError checks it to choose between a dialog and a toast.
     */
    @get:JvmName("isActivityPaused")
    var isPaused: Boolean = false
        private set

    /**
     * Cached premium state: refreshed in onCreate and on purchase events, and set to true when a
     * background resume event arrives; onUserLeaveHint reads it to decide whether the scan keeps
     * running.
     */
    private var isPurchased: Boolean = false

    private val showAds: Boolean = true

    private var isRestoring: Boolean = false
    override fun isRestoring() = isRestoring
    override fun setRestoring(restoring: Boolean) { isRestoring = restoring }

    private var isShredding: Boolean = false
    override fun isShredding() = isShredding
    override fun setShredding(shredding: Boolean) { isShredding = shredding }

    /**
     * Resolved from the app registry on first use through FirstServiceResolver and handed out as
     * the dialog helper.
     */
    private val transferListener: TransferListener by lazy { FirstServiceResolver() as TransferListener }
    override fun getDialogHelper() = transferListener

    /**
     * Evaluated on each access rather than cached in a field.
     */
    private val env: UndeleterSettings get() = UndeleterSettings.instance

    /**
     * Shred confirmation and execution both defer to the shared defaults, passing this activity as
     * the target.
     */
    override fun confirmShred(files: Collection<FileObject>?, complete: () -> Unit) = ShredTarget.ShredDefaults.confirmShred(this, files, complete)

    override fun shred(files: Collection<FileObject>?, complete: () -> Unit) = ShredTarget.ShredDefaults.shred(this, files, complete)

    override fun showPurchaseDialog(activity: android.app.Activity, bypassCheck: Boolean, titleRes: Int, textRes: Int, actionRes: Int, negativeRes: Int,
            rewardCallback: (() -> Unit) -> Unit, showListIcon: Boolean, showFullAction: Boolean, onPurchased: () -> Unit) =
        PurchaseGate.PurchaseGateHelper.showPurchaseDialog(this, activity, bypassCheck, titleRes, textRes, actionRes, negativeRes, rewardCallback, showListIcon, showFullAction, onPurchased)

    /**
     * Set by the scan task once work begins and cleared by stopScan and at the end of every
     * SafeCallRunnable run; back, up, leaving and destroying the screen all check it.
     */
    private var isScanning: Boolean = false

    /**
     * Elapsed-realtime of the last back press that showed the exit toast.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Two-step abort: the first call only shows the aborting status and raises restoreAborting for
     * the restore code to notice; a second call while the flag is still set marks the restore as
     * over and removes its progress view straight away.
     */
    fun abortRestore() {
        if (restoreAborting.get()) {
            isRestoring = false
            progressView.removeView(restoreProgress.getView())
        }
        restoreProgress.setStatusTextRes(R.string.message_aborting)
        restoreAborting.set(true)
    }

    /**
     * Ends the scan from the UI side: clearing the scanning and background flags means
     * SafeCallRunnable neither retries nor reports the outcome, the notification is dropped, and
     * FileIndex is asked to abort the running scan.
     */
    fun stopScan() {
        scanProgress.setStatusTextRes(R.string.message_aborting)
        inBackground = false
        isScanning = false
        notificationManagerLazy.cancel(2)
        FileIndex.instance.abort()
    }

    /**
     * Same two-step abort as abortRestore, applied to the shred flag and view.
     */
    fun abortShred() {
        if (shredAborting.get()) {
            isShredding = false
            progressView.removeView(shredProgress.getView())
        }
        shredProgress.setStatusTextRes(R.string.message_aborting)
        shredAborting.set(true)
    }

    /**
     * Returns true only when nothing has to be stopped first. An open selection mode is closed
     * before anything else and counts as handled, so one back press ends the selection and the
     * next checks the operations. Otherwise the first running operation in the order restore,
     * scan, shred gets a confirmation dialog and the caller stays put.
     */
    fun confirmAbortIfRunning(): Boolean {
        return when {
            actionMode != null -> {
                actionMode?.finish()
                false
            }
            isRestoring -> {
                ContextHolder.instance.getPropertyDelegates()
                val builder = Dialogs.ButtonsBuilder()
                builder.title(R.string.confirmAbort)
                builder.message(R.string.abortRestore)
                builder.positiveListener(R.string.abort) { abortRestore() }
                builder.negative(R.string.no)
                builder.create().show()
                false
            }

            isScanning -> {
                ContextHolder.instance.getPropertyDelegates()
                val builder = Dialogs.ButtonsBuilder()
                builder.title(R.string.confirmAbort)
                builder.message(R.string.abortScan)
                builder.positiveListener(R.string.abort) { stopScan() }
                builder.negative(R.string.no)
                builder.create().show()
                false
            }

            isShredding -> {
                ContextHolder.instance.getPropertyDelegates()
                val builder = Dialogs.ButtonsBuilder()
                builder.title(R.string.confirmAbort)
                builder.message(R.string.abortShred)
                builder.positiveListener(R.string.abort) { abortShred() }
                builder.negative(R.string.no)
                builder.create().show()
                false
            }

            else -> true
        }
    }

    override fun getContext(): Context = this

    /**
     * Returns null, starting no selection mode, while a restore or shred runs. The wrapper records
     * the mode so confirmAbortIfRunning and page changes can finish it.
     */
    override fun startSupportActionMode(callback: ActionMode.Callback): ActionMode? {
        if (isRestoring || isShredding)
            return null

        return super.startSupportActionMode(object : ActionMode.Callback {
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = callback.onActionItemClicked(mode, item)

            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                actionMode = mode
                val result = callback.onCreateActionMode(mode, menu)
                // The shred item shows only in shred mode and when the opened file system reports
                // itself writeable; with no file system yet the comparison with true is false and
                // it stays hidden.
                menu?.findItem(R.id.menu_item_shred)?.isVisible = shredFiles && fileSystem?.isWriteable() == true
                return result
            }

            override fun onDestroyActionMode(mode: ActionMode?) {
                actionMode = null
                callback.onDestroyActionMode(mode)
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = callback.onPrepareActionMode(mode, menu)
        })
    }

    override fun onBackPressed() {
        if (!confirmAbortIfRunning())
            return

        // Leaving takes two presses within 3000 ms: a press at 10000 ms shows the toast and stores
        // that time; a press at 11500 ms is 1500 ms later and leaves, while one at 14000 ms is
        // 4000 ms later and only shows the toast again.
        if (SystemClock.elapsedRealtime() - lastBackPressTime > 3000) {
            lastBackPressTime = SystemClock.elapsedRealtime()
            Toast.makeText(this, R.string.back_prompt, Toast.LENGTH_SHORT).show()
        } else {
            // The abort, close and clearing run off the UI thread on the shared default executor,
            // and failures there are ignored.
            ContextHolder.instance.defaultExecutor().submit(Runnable {
                try {
                    FileIndex.instance.abort()
                    fileSystem?.close()
                    FileIndex.instance.clearResults()
                } catch (ignored: Exception) {
                }
            })
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Empties the cache of the Picasso instance fetched from the registry before any
        // thumbnails are loaded.
        PicassoExtensionsKt.clearCache(AppHolder.getRegistry().resolve<Picasso>(PicassoType.type))

        // The header flag is consumed: it is read once and then reset, so later creations of this
        // screen, recreation included, hide the header unless something sets the flag again.
        pagerHeader.visibility = if (env.isPagerHeaderVisible()) View.VISIBLE else View.GONE

        env.setPagerHeaderVisible(false)

        progressView.setNeighbourView(mainFrame)
        // The event names are the same action strings that the notification's service intents
        // carry; onEvent handles them.
        EventBus.subscribe2(this, true, UndeleteService.ACTION_RESUME_SCAN_BACKGROUND, UndeleteService.ACTION_PAUSE_SCAN)

        isPurchased = env.isPremium()

        // The saved state takes priority over the launch extras. onSaveInstanceState writes the
        // volume and the scan's mode and types under the same keys.
        val intent = savedInstanceState ?: intent?.extras

        val vol: StorageVolume? = intent?.getParcelable("extra_volume")
        // Without a volume there is nothing to scan, so the activity closes before any
        // volume-dependent setup runs.
        if (vol == null) {
            finish()
            return
        }

        volume = vol

        deepScan = intent?.getBoolean("extra_deep_scan", deepScan) ?: deepScan
        fileTypes = intent?.getIntArray("extra_file_types") ?: fileTypes

        shredFiles = intent?.getBoolean("extra_shred_files") ?: shredFiles
        genericScan = intent?.getBoolean("extra_generic_scan") ?: genericScan

        // Failures while registering categories are swallowed; the tabs and the scan still start.
        try {
            // Each selected type becomes a FileType and is grouped by category name, and each
            // distinct name is registered once: two types in the same category give a single
            // addDeepScanCategory call.
            if (deepScan && fileTypes.isNotEmpty())
                fileTypes.asSequence().map(FileTypeMapperA).groupBy { FileType.CategoryNames.getCategoryName(it.category) }
                    .keys.forEach {
                        storageHelper.addDeepScanCategory(it)
                    }

            if (genericScan && fileTypes.isNotEmpty())
                fileTypes.asSequence().map(FileTypeMapperB).groupBy { FileType.CategoryNames.getCategoryName(it.category) }
                    .keys.forEach {
                        storageHelper.addGenericCategory(it)
                    }

            if (shredFiles && fileTypes.isNotEmpty())
                fileTypes.asSequence().map(FileTypeMapperC).groupBy { FileType.CategoryNames.getCategoryName(it.category) }
                    .keys.forEach {
                        storageHelper.addShredCategory(it)
                    }

            // A plain scan registers no single categories; all of them are enabled instead.
            if (!deepScan && !shredFiles && !genericScan)
                storageHelper.enableAll()

        } catch (e: Throwable) {
        }

        // setupTabs must come first: it resets the category lists and creates the progress views
        // that startScan uses.
        setupTabs(volume)
        startScan(volume)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.scan_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Stops a running scan, closes the file system and releases the wake lock if held; the try
     * blocks keep a failure from skipping super.onDestroy.
     */
    override fun onDestroy() {
        try {
            if (isScanning) {
                stopScan()
            }

            fileSystem?.close()
        } catch (e: Exception) {
        }

        try {
            fileSystem?.close()

            wakeLockLazy?.let {
                if (it.isHeld)
                    it.release()
            }
        } catch (e: Exception) {
        }

        try {
            wakeLockLazy?.let {
                if (it.isHeld)
                    it.release()
            }
        } catch (e: Exception) {
        }

        super.onDestroy()
    }

    /**
     * The paused notification for non-premium users reopens this activity with
     * ACTION_RESUME_SCAN_BACKGROUND; they get the unlock offer here instead of a background
     * resume.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent?.action == UndeleteService.ACTION_RESUME_SCAN_BACKGROUND && !env.isPremium()) {
            PurchaseGate.PurchaseGateHelper.showPurchaseDialogWithDefaults(
                this, this, false,
                R.string.title_unlock_features,
                R.string.message_unlock_background,
                R.string.unlock,
                0, null, false, false, null, 864, null
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_purchase -> PurchaseGate.PurchaseGateHelper.showPurchaseDialogWithDefaults(this, this, false, 0, 0, 0, 0, null, false, false, null, 894, null)
            R.id.menu_item_about -> startActivity(IntentExtensions.asIntent(AboutActivity::class.java, null))
            R.id.menu_item_sort -> showSortDialog()

            // Any FiltersFragment already shown is removed in the same transaction so only one
            // appears, and the transaction goes on the back stack. Applying filters posts the same
            // sort-changed event as the sort dialog, so the lists redraw.
            R.id.menu_item_filters -> {
                val f = supportFragmentManager?.beginTransaction()
                if (f != null) {
                    val t = supportFragmentManager?.findFragmentByTag(FiltersFragment.TAG)

                    if (t != null)
                        f.remove(t)

                    f.addToBackStack(null)
                    val dialog = FiltersFragment()
                    dialog.arguments = Bundle().apply {
                        putBoolean("extra_shred_files", shredFiles)
                        putBoolean("extra_generic_scan", genericScan)
                    }
                    dialog.addCallback { applied -> if (applied) EventBus.postEvent(SORT_CHANGED_EVENT, SORT_CHANGED_EVENT) }
                    dialog.show(f, FiltersFragment.TAG)
                }
            }

            // A cancelable help dialog that also closes on a tap outside it.
            R.id.menu_item_tips -> {
                ContextHolder.instance.getPropertyDelegates()
                val builder = Dialogs.ButtonsBuilder()
                builder.cancelable(true)
                builder.title(R.string.helpScanInterfaceTitle)
                builder.message(R.string.helpScanInterfaceScreen)
                builder.negative(R.string.close)
                val tips = builder.create()

                tips.setCanceledOnTouchOutside(true)
                tips.show()
            }

            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The purchase item is hidden once the premium flag is set; onEvent invalidates the menu
        // on purchase changes so this runs again.
        menu?.findItem(R.id.menu_item_purchase)?.isVisible = !env.isPremium()

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        isPaused = false
        // Shows an error dialog that SafeCallRunnable stored while the activity was paused.
        dialog?.show()

        // Back in front, so the scan notification is removed and the progress callback stops
        // posting it.
        inBackground = false
        notificationManagerLazy.cancel(2)

        try {
            // A scan paused when a non-premium user left the screen resumes here, together with
            // its progress timer.
            if (fileSystem?.isPaused() == true) {
                scanProgress.resumeTimer()
                fileSystem?.resumeScan()
            }
        } catch (e: Exception) {
            logError("Error", e)
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("extra_volume", volume)
        outState.putBoolean("extra_deep_scan", deepScan)
        // Types are kept as the same int array that newIntent puts in the extras.
        outState.putIntArray("extra_file_types", fileTypes)
        outState.putBoolean("extra_shred_files", shredFiles)
        outState.putBoolean("extra_generic_scan", genericScan)
    }

    /**
     * Up follows the same check as back: an open selection or running operation is handled first,
     * and the screen closes only when nothing was running.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!confirmAbortIfRunning())
            return false

        finish()
        return true
    }

    /**
     * Leaving during a scan: premium users keep the scan running and the notification gets a pause
     * action; others have the scan paused and get a paused notification with a resume action.
     * inBackground is set first so those helpers actually post the notification.
     */
    override fun onUserLeaveHint() {
        if (isScanning) {
            isPaused = true
            inBackground = true

            if (isPurchased)
                updateResumeAction()
            else {
                scanProgress.markPaused()
                showPausedNotification()
                fileSystem?.pauseScan()
            }
        }
        super.onUserLeaveHint()
    }

    /**
     * Stores or clears the dialog that onResume shows.
     */
    fun setPendingDialog(dialog: AlertDialog?) {
        this.dialog = dialog
    }

    // Retries the task while it fails and the scan is still running
    fun runTask(scheduler: ExecutorService, retries: Int = 3, run: () -> MessageState) {
        // The default of 3 allows up to four attempts in all: the first run plus three retries.
        scheduler.submit(SafeCallRunnable(this, run, retries, scheduler))
    }

    // Runs the block at once on the UI thread, otherwise posts it there
    private inline fun onUiThread(crossinline block: () -> Unit) {
        if (Thread.currentThread() == InstanceFactory.getMainThread())
            block()
        else
            InstanceFactory.post(Runnable { block() })
    }

    /**
     * Prepares the notification template once, then runs the scan as a retryable task. Title,
     * text, progress and action are kept current even while the notification is not posted, so a
     * later notify shows the latest state.
     */
    private fun startScan(vol: StorageVolume) {
        val builder = notificationBuilderLazy
        builder.setContentTitle(getString(R.string.scan_paused))
        builder.setSmallIcon(ContextHolder.instance.resolveId("R.drawable.ic_app_notify"))
        builder.setOngoing(true)
        builder.setContentIntent(contentIntentLazy)
        // The one shared action instance; later state changes rewrite it rather than adding more
        // actions.
        builder.addAction(resumeAction)

        // Runs on the scheduler thread; the returned MessageState tells SafeCallRunnable whether
        // to stop, retry or report.
        runTask(scheduler) {
            try {
                onUiThread {
                    progressView.addView(scanProgress.getView())
                    // Scan progress uses a 0 to 10000 scale, the same maximum given to the
                    // notification's progress bar.
                    scanProgress.setMax2(10000)
                    scanProgress.updateAll(-1, R.string.message_initializing, R.string.calculating)
                }
                if (TinyLogger.debugEnabled) logDebug("Performing scan...", null)
                wakeLockLazy?.acquire()
                // Marked running only here, inside the task; a retry sets it again after
                // SafeCallRunnable cleared it.
                isScanning = true
                if (TinyLogger.debugEnabled) logDebug("Opening file system...", null)
                // A null file system is reported as a MessageState with the open error instead of
                // an exception.
                fileSystem = FileIndex.instance.openFileSystem(vol, genericScan, scanSettings.options())
                val fs = fileSystem
                if (fs == null) {
                    MessageState(false, "Can't open file system!", false)
                } else {
                    if (TinyLogger.debugEnabled) logDebug("Scanning...", null)
                    var lastUpdate = 0L
                    FileIndex.instance.mount(fs)
                    if (TinyLogger.debugEnabled) logDebug("Mounted FS", null)
                    val handlers = ArrayList<Any>()
                    // The first two flags are always opposite values taken from deepScan. The
                    // lambda is called on each progress step with a value and an optional message.
                    val result = FileIndex.instance.scan(
                        fs, !deepScan, deepScan, true, fileTypes, handlers
                    ) { value: Int, message: String? ->
                        try {
                            // estimatedRemaining is in milliseconds and -1 while unknown; 125000
                            // ms becomes 125 seconds and is shown as two minutes five seconds,
                            // otherwise the calculating text is used.
                            val eta = if (scanProgress.estimatedRemaining != -1L)
                                DateUtils.formatElapsedTime(scanProgress.estimatedRemaining / 1000L)
                            else
                                getString(R.string.calculating)

                            // With a message the view shows it together with the found-item count
                            // and ETA; without one it falls back to the generic processing text.
                            if (message != null) {
                                val status = getString(
                                    R.string.count_items_found_eta,
                                    resources.getQuantityString(
                                        R.plurals.items_found_quantity,
                                        FileIndex.instance.foundFiles().size,
                                        FileIndex.instance.foundFiles().size
                                    ),
                                    scanProgress.formatEta()
                                )
                                scanProgress.updateProgressStatusEta(value, message, status)
                            } else {
                                scanProgress.updateProgressAndStatusRes(value, R.string.message_processing, true)
                            }

                            if (fileSystem?.isPaused() == true)
                                notificationBuilderLazy.setContentTitle(getString(R.string.scan_paused))
                            else
                                notificationBuilderLazy.setContentTitle(message)

                            val now = SystemClock.elapsedRealtime()
                            // Notification text and progress are refreshed at most once per
                            // second: after an update at 5000 ms, callbacks at 5400 and 6000 ms
                            // are skipped and one at 6200 ms updates. Since lastUpdate starts at
                            // 0, the first callback updates. A value of -1 makes the bar
                            // indeterminate.
                            if (now - lastUpdate > 1000L) {
                                notificationBuilderLazy.setContentText(
                                    getString(R.string.notify_scan, FileIndex.instance.foundFiles().size, eta)
                                )
                                notificationBuilderLazy.setProgress(10000, value, value == -1)
                                if (inBackground)
                                    notificationManagerLazy.notify(2, notificationBuilderLazy.build())
                                lastUpdate = now
                            }
                        } catch (e: Throwable) {
                            // A failing progress update is logged and the scan goes on.
                            logError("onMessage()", e)
                        }
                    }
                    if (TinyLogger.debugEnabled) logDebug("Completed scan: result: " + result.message, null)
                    result
                }
            } finally {
                // Runs whether the scan succeeded, failed or threw: the progress view leaves the
                // screen, the wake lock is released and the notification switches to its finished
                // text and a show-results action, posted only if the user is still away.
                if (TinyLogger.debugEnabled) logDebug("Releasing locks...", null)
                onUiThread {
                    try {
                        progressView.removeView(scanProgress.getView())
                    } catch (e: Exception) {
                        TinyLogger.error("safeCall", e)
                    }
                }
                wakeLockLazy?.release()
                onUiThread {
                    notificationBuilderLazy.setContentTitle(getString(R.string.scan_complete))
                    notificationBuilderLazy.setContentText(
                        getString(R.string.notify_scan_no_eta, FileIndex.instance.foundFiles().size)
                    )
                    showResultsAction()
                    if (inBackground)
                        notificationManagerLazy.notify(2, notificationBuilderLazy.build())
                }
                if (TinyLogger.debugEnabled) logDebug("Completed.", null)
            }
        }
    }

    /**
     * Registers a tab for one FileIndex category key: the category's list feeds the counter
     * through RefreshListTask whenever the category's callback fires, and the fragment gets the
     * key, shred mode and volume to show that list. A key missing from the categories sets no
     * callback.
     */
    private fun addTab(type: Int, tab: SuperscriptCounter) {
        tabs.add(tab)
        val files = FileIndex.instance.categories().get(type)?.first
        FileIndex.instance.categories().get(type)?.second?.setCallback(FileIndex.Callback.of(RefreshListTask(this, tab, files)))

        pagerAdapter.addFragment(
            FileListFragment::class.java, Bundle().apply {
                putInt(FileListFragment.EXTRA_CATEGORY, type)
                putBoolean("extra_shred_files", shredFiles)
                putParcelable("extra_volume", volume)
            }, tab
        )
    }

    override fun openFolder(folder: String) {
        getContext().startActivity(FSListActivity.createIntent(folder))
    }

    /**
     * Handles purchase changes and the pause and resume requests. Resume acts only on a paused
     * scan, switches the notification to its pause action and sets isPurchased, so a later leave
     * keeps the scan running. Pause acts only on a running scan.
     */
    @Throws(RemoteException::class)
    override fun onEvent(event: String, args: Array<Any?>?) {
        super.onEvent(event, args)

        if (event == "ADS_CONFIG_CHANGED" || event == "purchase_state_changed") {
            invalidateOptionsMenu()
            isPurchased = env.isPremium()
        } else if (event == UndeleteService.ACTION_RESUME_SCAN_BACKGROUND) {
            if (fileSystem?.isPaused() == true) {
                fileSystem?.resumeScan()
                updateResumeAction()

                scanProgress.resumeTimer()
                isPurchased = true
            }
        } else if (event == UndeleteService.ACTION_PAUSE_SCAN) {
            if (fileSystem?.isPaused() == false) {
                fileSystem?.pauseScan()
                showPausedNotification()
                scanProgress.markPaused()
            }
        }
    }

    /**
     * The restore destination is resolved from the first file of the list; selection mode is
     * closed and the whole list restored into that folder.
     */
    override fun onRecoverRequest(list: List<FileObject>?) {
        onUiThread {
            restoreToResolvedPath(this, list?.get(0), volume) {
                actionMode?.finish()
                RestoreTarget.RestoreActions.restoreToLocal(this, this, File(FileIndex.instance.resolvePath(it)), list)
            }
        }
    }

    /**
     * Order matters: results are cleared and every category reset before the tabs attach their
     * callbacks, and the progress views are created last, ready for startScan.
     */
    private fun setupTabs(vol: StorageVolume) {
        supportActionBar?.apply {
            setTitle(R.string.app_name_ab)
            subtitle = vol.label
            setDisplayHomeAsUpEnabled(true)
        }

        pagerAdapter = TabPagerAdapter(this, pager, null)
        pager.adapter = pagerAdapter
        FileIndex.instance.clearResults()
        val fi = FileIndex.instance

        for (i in 0 until fi.categories().size()) {
            fi.categories().valueAt(i).second.reset()
        }

        val primaryColor = resources.getColor(R.color.action_bar_color)

        val types = fileTypes.map(FileTypeMapperA)

        // Distinct category values of the selected types; a deep scan gets a tab only for
        // categories present here.
        val filtered = types.groupBy { it.category }
        val counts = filtered.keys

        // The All tab appears in every non-deep scan and in deep scans spanning more than one
        // category. If every selected type has category 1, counts is {1}: All is skipped and only
        // the tab for key 1 is added.
        if (!deepScan || counts.size > 1)
            addTab(
                0, SuperscriptCounter(
                    this,
                    getString(R.string.tab_all),
                    primaryColor,
                    SpannableStringBuilder(getString(R.string.tab_all) + " ")
                )
            )

        // The remaining tabs follow in a fixed order, each keyed by the category value it looks
        // for in counts.
        if (!deepScan || 1 in counts)
            addTab(
                1, SuperscriptCounter(
                    this,
                    getString(R.string.tab_images),
                    primaryColor,
                    SpannableStringBuilder(getString(R.string.tab_images) + " ")
                )
            )

        if (!deepScan || 4 in counts)
            addTab(
                4, SuperscriptCounter(
                    this,
                    getString(R.string.tab_video),
                    primaryColor,
                    SpannableStringBuilder(getString(R.string.tab_video) + " ")
                )
            )

        if (!deepScan || 2 in counts)
            addTab(
                2, SuperscriptCounter(
                    this,
                    getString(R.string.tab_audio),
                    primaryColor,
                    SpannableStringBuilder(getString(R.string.tab_audio) + " ")
                )
            )

        if (!deepScan || 16 in counts)
            addTab(
                16, SuperscriptCounter(
                    this,
                    getString(R.string.tab_archives),
                    primaryColor,
                    SpannableStringBuilder(getString(R.string.tab_archives) + " ")
                )
            )

        if (!deepScan || 8 in counts)
            addTab(
                8, SuperscriptCounter(
                    this,
                    getString(R.string.tab_documents),
                    primaryColor,
                    SpannableStringBuilder(getString(R.string.tab_documents) + " ")
                )
            )

        if (!deepScan || 32 in counts)
            addTab(
                32, SuperscriptCounter(
                    this,
                    getString(R.string.tab_books),
                    primaryColor,
                    SpannableStringBuilder(getString(R.string.tab_books) + " ")
                )
            )

        // Keeps up to three neighbouring pages alive; an empty type selection gives 0, which
        // ViewPager raises to its minimum of 1.
        pager.offscreenPageLimit = minOf(3, counts.size)
        pagerHeader.setViewPager(pager)
        pagerHeader.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Switching tabs ends any selection made on the previous page.
            override fun onPageSelected(p0: Int) {
                actionMode?.finish()
            }
        })

        // Three views from one layout, kept detached until their operation adds them to
        // progressView.
        scanProgress = ProgressStatusView(layoutInflater.inflate(R.layout.progress_scan_progress, progressView, false), null)
        restoreProgress = ProgressStatusView(layoutInflater.inflate(R.layout.progress_scan_progress, progressView, false), null)
        shredProgress = ProgressStatusView(layoutInflater.inflate(R.layout.progress_scan_progress, progressView, false), null)
    }

    /**
     * Offers scan order, size, type and date with the stored sort mode checked; both direction
     * buttons go to ConfirmDialogHandler.
     */
    private fun showSortDialog() {
        ContextHolder.instance.getPropertyDelegates()
        val sortDialog = Dialogs.ChoiceBuilder()
        sortDialog.title(R.string.title_sort)
        sortDialog.addItems(
            R.string.sort_item_by_scan,
            *intArrayOf(R.string.sort_item_by_size, R.string.sort_item_by_type, R.string.sort_item_by_date)
        )
        sortDialog.setCheckedItem(env.getSortMode())
        sortDialog.buttons(R.string.descending, R.string.ascending, 0, ConfirmDialogHandler(sortDialog, this))
        sortDialog.create().show()
    }

    /**
     * Switches the shared action to pause, which sends ACTION_PAUSE_SCAN to UndeleteService, and
     * titles the notification as scanning; it is posted only while the user is away.
     */
    private fun updateResumeAction() {
        resumeAction.icon = ContextHolder.instance.resolveId("R.drawable.ic_action_av_pause")
        resumeAction.actionIntent =
            IntentExtensions.asPendingService(Intent(getContext(), UndeleteService::class.java).setAction(UndeleteService.ACTION_PAUSE_SCAN),
                0, 0, this, 3, null)

        resumeAction.title = getString(R.string.pause_scan)

        notificationBuilderLazy.setContentTitle(getString(R.string.message_scanning_for_files))

        if (inBackground)
            notificationManagerLazy.notify(2, notificationBuilderLazy.build())
    }

    /**
     * Once the scan ends, the action only reopens the results screen, shown without an icon.
     */
    private fun showResultsAction() {
        resumeAction.icon = 0
        resumeAction.actionIntent = contentIntentLazy
        resumeAction.title = getString(R.string.show_results)
    }

    /**
     * Premium users get a resume action sent to UndeleteService, keeping the scan in the
     * background; others get one that opens this activity with the resume action, which
     * onNewIntent answers with the unlock dialog.
     */
    private fun showPausedNotification() {
        resumeAction.icon = ContextHolder.instance.resolveId("R.drawable.ic_action_av_play")
        resumeAction.actionIntent = if (env.isPremium()) {
            IntentExtensions.asPendingService(IntentExtensions.asIntent(UndeleteService::class.java, UndeleteService.ACTION_RESUME_SCAN_BACKGROUND),
                0, 0, this, 3, null)
        } else {
            IntentExtensions.asPendingActivity(IntentExtensions.asIntent(ScanActivity::class.java, UndeleteService.ACTION_RESUME_SCAN_BACKGROUND)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0, 0, this, 3, null)
        }
        resumeAction.title = getString(R.string.resume_in_background)

        notificationBuilderLazy.setContentTitle(getString(R.string.scan_paused))

        if (inBackground)
            notificationManagerLazy.notify(2, notificationBuilderLazy.build())
    }

    /**
     * Looks up the TransferListener registered in the app registry; transferListener calls it
     * once.
     */
    object FirstServiceResolver : () -> Any {
        override fun invoke(): Any = app.registry.AppHolder.getRegistry().resolve(object : app.registry.scope.TypeReference<TransferListener>() {}.type)
    }

    /**
     * Looks up the registered AnalyzerProvider the same way.
     */
    object SecondServiceResolver : () -> Any {
        override fun invoke(): Any = app.registry.AppHolder.getRegistry().resolve(object : app.registry.scope.TypeReference<AnalyzerProvider>() {}.type)
    }

    /**
     * Type token used in onCreate to fetch Picasso from the registry.
     */
    object PicassoType : app.registry.scope.TypeReference<Picasso>()

    /**
     * Converts a stored type int with FileType.fromInt; used for deep-scan categories and for
     * building the tabs, while FileTypeMapperB and FileTypeMapperC do the same for generic and
     * shred categories.
     */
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
        /**
         * A run ends the task when the result has isPending set, when the activity is finishing or
         * destroyed, or when isScanning has been cleared; any other result is retried while
         * retries remain, and after that the error is shown. With the default of 3, a task that
         * keeps landing here runs four times before the dialog.
         */
        override fun run() {
            activity.dialog = null

            val res = try {
                action()
            } catch (e: Exception) {
                // Exceptions become a result carrying the unknown-error text, so they follow the
                // same path as returned results.
                if (!activity.isFinishing && !activity.isDestroyed && !activity.isScanning) {
                    activity.logErrorSelf("runSafe", e)
                }
                MessageState(false, activity.getString(R.string.unknown_error), false)
            }

            if (res.isPending || activity.isFinishing || activity.isDestroyed || !activity.isScanning) {
                activity.dialog = null
            } else if(retries > 0) {
                activity.runTask(service, retries - 1, action)
            } else {
                // showError runs directly when already on the main thread; otherwise it is posted
                // to it.
                if (Thread.currentThread() == InstanceFactory.getMainThread()) {
                    showError(res)
                } else {
                    InstanceFactory.post(Runnable { showError(res) })
                }
            }

            // Cleared after every run, including one that just queued a retry; the retried action
            // sets it again when it starts.
            activity.isScanning = false
        }

        // While the activity is paused the dialog is kept for later and only a toast is shown
        private fun showError(res: MessageState) {
            try {
                ContextHolder.instance.getPropertyDelegates()
                val builder = Dialogs.ButtonsBuilder()
                builder.title(R.string.error)
                builder.message(res.message)
                // Retry reuses this runnable's count, which is 0 on this path, so each retry gets
                // a single attempt before the dialog returns.
                builder.positiveListener(R.string.retry) {
                    activity.runTask(service, retries, action)
                }
                // Close ends the scan through stopScan.
                builder.negativeListener(R.string.close) {
                    activity.stopScan()
                }
                val dialog = builder.create()

                when(activity.isPaused) {
                    true -> {
                        Toast.makeText(activity, "${activity.getString(R.string.error)}: ${res.message}!", Toast.LENGTH_LONG).show()
                        activity.dialog = dialog
                    }

                    else -> {
                        dialog.show()
                    }
                }
            } catch (e: Exception) {
                // If building or showing the dialog fails, the error still reaches the user as a
                // toast.
                TinyLogger.error("safeCall", e)
                Toast.makeText(activity, "${activity.getString(R.string.error)}: ${res.message}!", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Callback for one category: each call sets the tab's counter on the UI thread to the list
     * size, 0 without a list, and redraws the header so the new number appears.
     */
    class RefreshListTask(private val activity: ScanActivity, private val counter: SuperscriptCounter, private val list: SortedList<*>?) : () -> Unit {
        override fun invoke() {
            refresh()
        }

        private fun refresh() {
            activity.runOnUi {
                counter.setValue(list?.size() ?: 0)

                activity.pagerHeader.invalidate()
            }
        }
    }

    /**
     * Receives the sort dialog's button: the positive button stores descending order and any other
     * button ascending, then the selected index is saved as the sort mode.
     */
    class ConfirmDialogHandler(private val choice: Dialogs.ChoiceBuilder, private val activity: ScanActivity): Function2<DialogInterface, Int, Unit> {
        override fun invoke(dialog: DialogInterface, which: Int) {
            activity.env.setSortDescending(which == DialogInterface.BUTTON_POSITIVE)
            activity.env.setSortMode(choice.getSelectedIndex())

            // The lists are sorted once here; each tab only redraws on the event.
            FileIndex.instance.runAfterSort()
            EventBus.postEvent(SORT_CHANGED_EVENT, SORT_CHANGED_EVENT)
        }
    }

    companion object {
        /**
         * Also serves as the wake lock tag.
         */
        val LOG_TAG = "undeleter:ScanActivity"

        /**
         * Builds the launch intent with the keys onCreate reads. File types travel as their enum
         * ordinals; a null list leaves the extra null, so the activity keeps its empty type array
         * and registers no single categories.
         */
        fun newIntent(
            volume: StorageVolume, deepScan: Boolean,
            shredFiles: Boolean,
            genericScan: Boolean,
            fileTypes: List<FileType>?
        ): Intent =
            IntentUtils.createIntent(ScanActivity::class.java)
                .putExtra("extra_volume", volume)
                .putExtra("extra_deep_scan", deepScan)
                .putExtra("extra_generic_scan", genericScan)
                .putExtra("extra_shred_files", shredFiles)
                .putExtra(
                    "extra_file_types", fileTypes?.let {
                        IntArray(it.size) { idx -> it[idx].ordinal }
                    }
                )


        /**
         * Posted with itself as the argument after sorting or applying filters.
         */
        val SORT_CHANGED_EVENT = "EVENT_SORT_CHANGED"
    }
}
