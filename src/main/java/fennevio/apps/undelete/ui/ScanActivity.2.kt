package fennevio.apps.undelete.ui

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.os.RemoteException
import android.os.SystemClock
import android.text.format.DateUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.view.ActionMode
import androidx.core.app.NotificationCompat
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.Picasso
import com.squareup.picasso.clearCache
import com.tbruyelle.rxpermissions2.RxPermissions
import fennevio.apps.undelete.core.ui.R
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.FileType
import fennevio.apps.undelete.storage.StorageVolume
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem
import fennevio.apps.undelete.ui.base.BaseActivity
import fennevio.apps.undelete.ui.base.FileRestorer
import fennevio.apps.undelete.ui.base.Notifications
import fennevio.apps.undelete.ui.base.ProgressStatusView
import fennevio.apps.undelete.ui.base.PurchaseGate
import fennevio.apps.undelete.ui.base.RestoreTarget
import fennevio.apps.undelete.ui.base.ShredTarget
import fennevio.apps.undelete.ui.base.TaskResult
import fennevio.apps.undelete.ui.base.ViewPage
import fennevio.apps.undelete.ui.fragments.FileListFragment
import fennevio.apps.undelete.ui.fragments.FiltersFragment
import fennevio.apps.undelete.ui.widgets.GrowingLayout
import fennevio.apps.undelete.ui.widgets.SmartUpdateFrame
import fennevio.apps.undelete.util.FileIndex
import fennevio.apps.undelete.util.ScanSettings
import fennevio.apps.undelete.util.StorageHelper
import fennevio.apps.undelete.util.UndeleteService
import lib.android.kit.UiThread
import app.init.annotations.ContentLayout
import lib.inject.core.Injector
import app.registry.scope.TypeReference
import tiny.lib.kt.android.asActivityPendingIntent
import tiny.lib.kt.android.asServicePendingIntent
import tiny.lib.kt.android.logDebug
import tiny.lib.kt.android.logError
import tiny.lib.kt.android.toIntent
import tiny.lib.kt.android.ui.app.Global
import tiny.lib.kt.android.ui.dialog.AlertBuilder
import tiny.lib.kt.android.ui.dialog.ChoiceDialogBuilder
import tiny.lib.kt.android.ui.dialog.DialogBuilder
import tiny.lib.log.Logger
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

@ContentLayout("R.layout.scan_activity")
class ScanActivity : BaseActivity(), FileRestorer, PurchaseGate, RestoreTarget, ShredTarget, EventBus.EventListener {

    private val resumeAction by lazy(LazyThreadSafetyMode.NONE) {
        NotificationCompat.Action(
            Global.resId("R.drawable.ic_action_av_play"),
            getString(R.string.resume_in_background),
            Intent(getContext(), UndeleteService::class.java).setAction(UndeleteService.ACTION_RESUME_SCAN_BACKGROUND)
                .asServicePendingIntent(ctx = this)
        )
    }

    private val wakeLockLazy by lazy(LazyThreadSafetyMode.NONE) {
        (getSystemService(Context.POWER_SERVICE) as PowerManager?)?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG)
    }

    private val notificationManagerLazy by lazy(LazyThreadSafetyMode.NONE) {
        getSystemService(Context.NOTIFICATION_SERVICE)!! as NotificationManager
    }

    private val contentIntentLazy by lazy(LazyThreadSafetyMode.NONE) {
        ScanActivity::class.java.toIntent().addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .asActivityPendingIntent(0, ctx = this)
    }

    private val notificationBuilderLazy by lazy(LazyThreadSafetyMode.NONE) {
        Notifications.createChannel(this)
        NotificationCompat.Builder(this, "main_notifications")
    }

    override val storageHelper: StorageHelper by lazy { StorageHelper() }

    private val scanSettings by lazy { ScanSettings() }

    override val progress: GrowingLayout by bindView()
    private val mainFrame: SmartUpdateFrame by bindView()

    private val pagerHeader: TitlePageIndicator by bindView()
    private val pager: ViewPager by bindView()
    private var pagerAdapter: TabPagerAdapter by Delegates.notNull()

    private val tabs = ArrayList<ViewPage>()
    private val scheduler = Executors.newSingleThreadExecutor()

    private var fileSystem: RemoteFileSystem? = null
    private var dialog: AlertDialog? = null
    private var scanProgress: ProgressStatusView by Delegates.notNull()
    override var restoreProgress: ProgressStatusView by Delegates.notNull()
    override var shredProgress: ProgressStatusView by Delegates.notNull()

    private var deepScan: Boolean = false
    private var fileTypes: IntArray = IntArray(0)

    override var actionMode: ActionMode? = null

    override var volume: StorageVolume by Delegates.notNull()

    private var shredFiles: Boolean = false

    override val restoreAborting = AtomicBoolean(false)

    override val shredAborting = AtomicBoolean(false)

    private var genericScan: Boolean = false

    private var inBackground: Boolean = false
    override val rxPermissions: RxPermissions by lazy {
        RxPermissions(this)
    }

    var isPaused: Boolean = false
        private set

    private var isPurchased: Boolean = false

    override val showAds: Boolean = true

    override var isRestoring: Boolean = false

    override var isShredding: Boolean = false

    private var isScanning: Boolean = false

    private var lastBackPressTime: Long = 0

    fun abortRestore() {
        // The first abort only flags restoreAborting and shows the aborting status. A second abort
        // while the flag is already set drops isRestoring and removes the progress view at once,
        // without waiting for the restore to notice the flag.
        if (restoreAborting.get()) {
            isRestoring = false
            progress.removeView(restoreProgress.view)
        }
        restoreProgress.setStatus(R.string.message_aborting)
        restoreAborting.set(true)
    }

    fun stopScan() {
        scanProgress.setStatus(R.string.message_aborting)
        inBackground = false
        isScanning = false
        notificationManagerLazy.cancel(2)
        FileIndex.instance.abort()
    }

    fun abortShred() {
        // Same two-step pattern as abortRestore: the first call flags the abort, and a repeated
        // call clears isShredding and removes the view directly.
        if (shredAborting.get()) {
            isShredding = false
            progress.removeView(shredProgress.view)
        }
        shredProgress.setStatus(R.string.message_aborting)
        shredAborting.set(true)
    }

    /**
     * Returns true only when nothing is running and the caller may leave. An open action mode is
     * finished first, and running work asks for confirmation, so leaving takes another back or up
     * press.
     */
    fun confirmAbortIfRunning(): Boolean {
        return when {
            actionMode != null -> {
                actionMode?.finish()
                false
            }
            isRestoring -> {
                Global.dialogs()
                val builder = AlertBuilder()
                builder.setTitle(R.string.confirmAbort)
                builder.setMessage(R.string.abortRestore)
                builder.setPositiveButton(R.string.abort) { abortRestore() }
                builder.setNegativeButton(R.string.no)
                builder.build().show()
                false
            }

            isScanning -> {
                Global.dialogs()
                val builder = AlertBuilder()
                builder.setTitle(R.string.confirmAbort)
                builder.setMessage(R.string.abortScan)
                builder.setPositiveButton(R.string.abort) { stopScan() }
                builder.setNegativeButton(R.string.no)
                builder.build().show()
                false
            }

            isShredding -> {
                Global.dialogs()
                val builder = AlertBuilder()
                builder.setTitle(R.string.confirmAbort)
                builder.setMessage(R.string.abortShred)
                builder.setPositiveButton(R.string.abort) { abortShred() }
                builder.setNegativeButton(R.string.no)
                builder.build().show()
                false
            }

            else -> true
        }
    }

    override fun getContext(): Context = this

    override fun startSupportActionMode(callback: ActionMode.Callback): ActionMode? {
        // Selection mode is refused while a restore or shred runs. The wrapper records the mode so
        // other code can finish it.
        if (isRestoring || isShredding)
            return null

        return super.startSupportActionMode(object : ActionMode.Callback {
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = callback.onActionItemClicked(mode, item)

            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                actionMode = mode
                val result = callback.onCreateActionMode(mode, menu)
                // Shredding is offered only in shred mode and when the open file system reports it
                // is writeable.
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

        // A second back press within 3000 ms of the prompt is needed to leave. The index and file
        // system cleanup then runs off the UI thread, and its errors are ignored.
        if (SystemClock.elapsedRealtime() - lastBackPressTime > 3000) {
            lastBackPressTime = SystemClock.elapsedRealtime()
            Toast.makeText(this, R.string.back_prompt, Toast.LENGTH_SHORT).show()
        } else {
            Global.current().executor().submit(Runnable {
                try {
                    FileIndex.instance.cancelPending()
                    fileSystem?.close()
                    FileIndex.instance.cache().clear()
                } catch (ignored: Exception) {
                }
            })
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (Injector.instance().get(object : TypeReference<Picasso>() {}.type) as Picasso).clearCache()

        // The header is shown only if the flag is set, and the flag is then cleared. It therefore
        // appears only on the first scan screen after it is set.
        pagerHeader.visibility = if (env.isPagerHeaderVisible()) View.VISIBLE else View.GONE

        env.setPagerHeaderVisible(false)

        progress.setNeighbourView(mainFrame)

        isPurchased = env.isBackgroundScanAllowed()

        // The saved state takes priority over the launch extras. onSaveInstanceState writes only
        // extra_volume, so after recreation deepScan, fileTypes, shredFiles and genericScan keep
        // their defaults (false and empty).
        val intent = savedInstanceState ?: intent?.extras

        val vol: StorageVolume? = intent?.getParcelable("extra_volume")
        if (vol == null) {
            finish()
            return
        }

        env.setLastScan(null)
        volume = vol

        deepScan = intent?.getBoolean("extra_deep_scan", deepScan) ?: deepScan
        fileTypes = intent?.getIntArray("extra_file_types") ?: fileTypes

        shredFiles = intent?.getBoolean("extra_shred_files") ?: shredFiles
        genericScan = intent?.getBoolean("extra_generic_scan") ?: genericScan

        try {
            if (deepScan && fileTypes.isNotEmpty())
                // fileTypes holds FileType ordinals written by newIntent. An ordinal out of range
                // throws, and the catch below swallows it, so any categories added before that
                // point stay added. groupBy keys give each category name once, however many types
                // share it.
                fileTypes.asSequence().map { FileType.values()[it] }.groupBy { FileType.categoryName(it.category) }
                    .keys.forEach {
                        storageHelper.addDeepScanCategory(it)
                    }

            if (genericScan && fileTypes.isNotEmpty())
                fileTypes.asSequence().map { FileType.values()[it] }.groupBy { FileType.categoryName(it.category) }
                    .keys.forEach {
                        storageHelper.addGenericCategory(it)
                    }

            if (shredFiles && fileTypes.isNotEmpty())
                fileTypes.asSequence().map { FileType.values()[it] }.groupBy { FileType.categoryName(it.category) }
                    .keys.forEach {
                        storageHelper.addShredCategory(it)
                    }

            // With no deep, shred or generic mode requested, every category is enabled.
            if (!deepScan && !shredFiles && !genericScan)
                storageHelper.enableAll()

        } catch (e: Throwable) {
        }

        // setupTabs must run before startScan because it creates scanProgress, which the scan task
        // uses straight away.
        setupTabs(volume)
        startScan(volume)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.scan_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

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

            // WakeLock.release throws if the lock is not held, hence the isHeld check before each
            // release.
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

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Reached from the paused notification. Without background scanning allowed, a
        // non-cancelable purchase prompt is shown instead of resuming.
        if (intent?.action == UndeleteService.ACTION_RESUME_SCAN_BACKGROUND && !env.isBackgroundScanAllowed()) {
            showPurchaseDialog(
                this,
                titleRes = R.string.title_unlock_features,
                messageRes = R.string.message_unlock_background,
                positiveRes = R.string.unlock,
                cancelable = false
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_purchase -> env.purchase()
            R.id.menu_item_about -> startActivity(AboutActivity::class.java.toIntent())
            R.id.menu_item_sort -> showSortDialog()

            R.id.menu_item_filters -> {
                // Any filters dialog already on screen is removed in the same transaction, so only
                // one is shown at a time.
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
                    dialog.show(f, FiltersFragment.TAG)
                }
            }

            R.id.menu_item_tips -> {
                Global.dialogs()
                val builder: DialogBuilder = AlertBuilder()
                builder.setCancelable(true)
                builder.setTitle(R.string.helpScanInterfaceTitle)
                builder.setMessage(R.string.helpScanInterfaceScreen)
                builder.setCloseButton(R.string.close)
                val tips = builder.build()

                tips.setCanceledOnTouchOutside(true)
                tips.show()
            }

            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Purchase is offered only when billing works and the user is not pro.
        menu?.findItem(R.id.menu_item_purchase)?.isVisible = env.isBillingAvailable() && !env.isPro()

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        isPaused = false
        // A dialog set through setPendingDialog is shown again on every resume until it is
        // replaced.
        dialog?.show()

        inBackground = false
        // Returning to the screen removes the scan notification (id 2, used for all scan
        // notifications) and resumes a scan paused when the user left.
        notificationManagerLazy.cancel(2)

        try {
            if (fileSystem?.isPaused() == true) {
                scanProgress.resume()
                fileSystem?.resumeScan()
            }
        } catch (e: Exception) {
            logError("Error", e)
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("extra_volume", volume)
    }

    override fun onSupportNavigateUp(): Boolean {
        if (!confirmAbortIfRunning())
            return false

        finish()
        return true
    }

    /**
     * When the user leaves during a scan, a purchased background scan keeps running and the
     * notification offers pause. Otherwise the scan is paused and a paused notification offers
     * resume.
     */
    override fun onUserLeaveHint() {
        if (isScanning) {
            isPaused = true
            inBackground = true

            if (isPurchased)
                updateResumeAction()
            else {
                scanProgress.pause()
                showPausedNotification()
                fileSystem?.pauseScan()
            }
        }
        super.onUserLeaveHint()
    }

    fun setPendingDialog(dialog: AlertDialog?) {
        this.dialog = dialog
    }

    // Retries the task while it fails and the scan is still running
    fun runTask(scheduler: ExecutorService, retries: Int = 3, run: () -> TaskResult) {
        scheduler.submit(Runnable {
            val result = run()
            if (!result.success && retries > 0 && isScanning)
                runTask(scheduler, retries - 1, run)
            else
                isScanning = false
        })
    }

    // Runs the block at once on the UI thread, otherwise posts it there
    private inline fun onUiThread(crossinline block: () -> Unit) {
        // Runs the block directly on the UI thread, or posts it there from other threads.
        Global.current()
        if (Thread.currentThread() == UiThread.get())
            block()
        else
            UiThread.post(Runnable { block() })
    }

    private fun startScan(vol: StorageVolume) {
        // The builder and resumeAction are created once and reused. updateResumeAction,
        // showPausedNotification and showResultsAction change the action's icon, intent and title
        // in place rather than adding another action.
        val builder = notificationBuilderLazy
        builder.setContentTitle(getString(R.string.scan_paused))
        builder.setSmallIcon(Global.resId("R.drawable.ic_app_notify"))
        builder.setOngoing(true)
        builder.setContentIntent(contentIntentLazy)
        builder.addAction(resumeAction)

        // isScanning is set inside the task, so runTask's retry check sees true for as long as
        // this scan has not been stopped.
        runTask(scheduler) {
            try {
                onUiThread {
                    progress.addView(scanProgress.view)
                    // Progress runs on a 0..10000 scale. A value of -1 means not yet known, and
                    // the notification below shows it as indeterminate.
                    scanProgress.setMax(10000)
                    scanProgress.setProgress(-1, R.string.message_initializing, R.string.calculating)
                }
                if (Logger.enabled) logDebug("Performing scan...", null)
                // A partial wake lock keeps the CPU running while the screen is off. The finally
                // block releases it whether the scan succeeds or throws.
                wakeLockLazy?.acquire()
                isScanning = true
                if (Logger.enabled) logDebug("Opening file system...", null)
                // fileSystem is published before the scan starts so pause and resume from the UI
                // or notification can reach it mid-scan.
                fileSystem = FileIndex.instance.openFileSystem(vol, genericScan, scanSettings.options())
                val fs = fileSystem
                if (fs == null) {
                    TaskResult(false, "Can't open file system!", false)
                } else {
                    if (Logger.enabled) logDebug("Scanning...", null)
                    var lastUpdate = 0L
                    FileIndex.instance.mount(fs)
                    if (Logger.enabled) logDebug("Mounted FS", null)
                    val handlers = ArrayList<Any>()
                    if (shredFiles)
                        handlers.add(FileIndex.shredHandler())
                    val result = FileIndex.instance.scan(
                        fs, !deepScan, deepScan, true, fileTypes, handlers
                    ) { value: Int, message: String? ->
                        try {
                            // remaining is in milliseconds and formatElapsedTime takes seconds;
                            // for example, 125000 ms gives 125 s, shown as "02:05".
                            val eta = if (scanProgress.remaining != -1L)
                                DateUtils.formatElapsedTime(scanProgress.remaining / 1000L)
                            else
                                getString(R.string.calculating)

                            if (message != null) {
                                val status = getString(
                                    R.string.count_items_found_eta,
                                    Global.resources.getQuantityString(
                                        R.plurals.items_found_quantity,
                                        FileIndex.instance.foundFiles().size,
                                        FileIndex.instance.foundFiles().size
                                    ),
                                    scanProgress.remainingText
                                )
                                scanProgress.setProgressText(value, message, status)
                            } else {
                                scanProgress.setProgressMessage(value, R.string.message_processing, true)
                            }

                            // The notification title follows every callback, but its text and
                            // progress bar are refreshed at most once per 1000 ms. It is posted
                            // only while the activity is in the background.
                            if (fileSystem?.isPaused() == true)
                                notificationBuilderLazy.setContentTitle(getString(R.string.scan_paused))
                            else
                                notificationBuilderLazy.setContentTitle(message)

                            val now = SystemClock.elapsedRealtime()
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
                            logError("onMessage()", e)
                        }
                    }
                    if (Logger.enabled) logDebug("Completed scan: result: " + result.message, null)
                    result
                }
            } finally {
                if (Logger.enabled) logDebug("Releasing locks...", null)
                // Cleanup runs whether the task returns or throws. The completion notification is
                // posted only if the user has left the screen, and the shared action is switched
                // to show results.
                onUiThread {
                    try {
                        progress.removeView(scanProgress.view)
                    } catch (e: Exception) {
                        Logger.error("safeCall", e)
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
                if (Logger.enabled) logDebug("Completed.", null)
            }
        }
    }

    private fun addTab(type: Int, tab: ViewPage) {
        tabs.add(tab)
        // The category's file list is captured once. Each category callback re-reads its size for
        // the tab badge and redraws the header.
        val files = FileIndex.instance.categories().get(type)?.first
        FileIndex.instance.categories().get(type)?.second?.setCallback(FileIndex.Callback.of {
            tab.count = files?.size() ?: 0
            pagerHeader.invalidate()
        })

        pagerAdapter.addFragment(
            FileListFragment::class.java, Bundle().apply {
                putInt(FileListFragment.EXTRA_CATEGORY, type)
                putBoolean("extra_shred_files", shredFiles)
                putParcelable("extra_volume", volume)
            }, tab
        )
    }

    override fun onTabAction(folder: String) {
        getContext().startActivity(FSListActivity.createIntent(folder))
    }

    @Throws(RemoteException::class)
    override fun onWatchEvent(event: String, args: Array<Any?>?) {
        super.onWatchEvent(event, args)

        if (event == "ADS_CONFIG_CHANGED" || event == "purchase_state_changed") {
            invalidateOptionsMenu()
            isPurchased = env.isBackgroundScanAllowed()
        } else if (event == UndeleteService.ACTION_RESUME_SCAN_BACKGROUND) {
            // Resume and pause only act when the file system is in the opposite state, so repeated
            // events are ignored. A background resume marks the session purchased so later leaves
            // keep the scan running.
            if (fileSystem?.isPaused() == true) {
                fileSystem?.resumeScan()
                updateResumeAction()

                scanProgress.resume()
                isPurchased = true
            }
        } else if (event == UndeleteService.ACTION_PAUSE_SCAN) {
            if (fileSystem?.isPaused() == false) {
                fileSystem?.pauseScan()
                showPausedNotification()
                scanProgress.pause()
            }
        }
    }

    override fun onRecoverRequest(list: List<FileObject>?) {
        onUiThread {
            // A non-null list must be non-empty: only its first element goes to recover, while the
            // whole list is passed to indicateRestore.
            recover(this, list?.get(0), volume) {
                actionMode?.finish()
                indicateRestore(this, File(FileIndex.instance.resolvePath(it)), list)
            }
        }
    }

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

        val types = fileTypes.map { FileType.values()[it] }

        // These keys are category numbers (1, 2, 4, 8, 16, 32), whereas onCreate groups by
        // category name.
        val filtered = types.groupBy { it.category }
        val counts = filtered.keys

        // Without deep scan every tab is shown. A deep scan shows only the tabs for the chosen
        // categories, plus "All" when more than one category is chosen.
        if (!deepScan || counts.size > 1)
            addTab(
                0, ViewPage(
                    this,
                    "${getString(R.string.tab_all)}",
                    primaryColor
                )
            )

        if (!deepScan || 1 in counts)
            addTab(
                1, ViewPage(
                    this,
                    "${getString(R.string.tab_images)}",
                    primaryColor
                )
            )

        if (!deepScan || 4 in counts)
            addTab(
                4, ViewPage(
                    this,
                    "${getString(R.string.tab_video)}",
                    primaryColor
                )
            )

        if (!deepScan || 2 in counts)
            addTab(
                2, ViewPage(
                    this,
                    "${getString(R.string.tab_audio)}",
                    primaryColor
                )
            )

        if (!deepScan || 16 in counts)
            addTab(
                16, ViewPage(
                    this,
                    "${getString(R.string.tab_archives)}",
                    primaryColor
                )
            )

        if (!deepScan || 8 in counts)
            addTab(
                8, ViewPage(
                    this,
                    "${getString(R.string.tab_documents)}",
                    primaryColor
                )
            )

        if (!deepScan || 32 in counts)
            addTab(
                32, ViewPage(
                    this,
                    "${getString(R.string.tab_books)}",
                    primaryColor
                )
            )

        // With no file types, counts is empty and the limit is 0. ViewPager treats a limit below 1
        // as 1.
        pager.offscreenPageLimit = minOf(3, counts.size)
        pagerHeader.setViewPager(pager)
        pagerHeader.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // The selection belongs to one tab's list, so changing page ends the action mode.
            override fun onPageSelected(p0: Int) {
                actionMode?.finish()
            }
        })

        scanProgress = ProgressStatusView(layoutInflater.inflate(R.layout.progress_scan_progress, progress, false))
        restoreProgress = ProgressStatusView(layoutInflater.inflate(R.layout.progress_scan_progress, progress, false))
        shredProgress = ProgressStatusView(layoutInflater.inflate(R.layout.progress_scan_progress, progress, false))
    }

    private fun showSortDialog() {
        Global.dialogs()
        val sortDialog = ChoiceDialogBuilder()
        sortDialog.setTitle(R.string.title_sort)
        sortDialog.setItems(
            R.string.sort_item_by_scan,
            intArrayOf(R.string.sort_item_by_size, R.string.sort_item_by_type, R.string.sort_item_by_date)
        )
        sortDialog.setSelection(env.getSortMode())
        sortDialog.setButtons(R.string.descending, R.string.ascending, onClick = { descending: Boolean ->
            env.setSortMode(sortDialog.getSelection(), descending)
            EventBus.post(SORT_CHANGED_EVENT)
        })
        sortDialog.build().show()
    }

    private fun updateResumeAction() {
        resumeAction.icon = Global.resId("R.drawable.ic_action_av_pause")
        resumeAction.actionIntent =
            Intent(getContext(), UndeleteService::class.java).setAction(UndeleteService.ACTION_PAUSE_SCAN)
                .asServicePendingIntent(ctx = this)

        resumeAction.title = getString(R.string.pause_scan)

        notificationBuilderLazy.setContentTitle(getString(R.string.message_scanning_for_files))

        if (inBackground)
            notificationManagerLazy.notify(2, notificationBuilderLazy.build())
    }

    private fun showResultsAction() {
        resumeAction.icon = 0
        resumeAction.actionIntent = contentIntentLazy
        resumeAction.title = getString(R.string.show_results)
    }

    private fun showPausedNotification() {
        resumeAction.icon = Global.resId("R.drawable.ic_action_av_play")
        // Pro users resume through the service without opening the UI. Others get an activity
        // intent carrying the resume action, which onNewIntent answers with the purchase dialog
        // when background scanning is not allowed.
        resumeAction.actionIntent = if (env.isPro()) {
            UndeleteService::class.java.toIntent(UndeleteService.ACTION_RESUME_SCAN_BACKGROUND)
                .asServicePendingIntent(ctx = this)
        } else {
            ScanActivity::class.java.toIntent(UndeleteService.ACTION_RESUME_SCAN_BACKGROUND)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .asActivityPendingIntent(ctx = this)
        }
        resumeAction.title = getString(R.string.resume_in_background)

        notificationBuilderLazy.setContentTitle(getString(R.string.scan_paused))

        if (inBackground)
            notificationManagerLazy.notify(2, notificationBuilderLazy.build())
    }

    companion object {
        val LOG_TAG = "undeleter:ScanActivity"

        fun newIntent(
            volume: StorageVolume, deepScan: Boolean,
            shredFiles: Boolean,
            genericScan: Boolean,
            fileTypes: List<FileType>?
        ): Intent =
            IntentUtils.getIntent(ScanActivity::class.java)
                .putExtra("extra_volume", volume)
                .putExtra("extra_deep_scan", deepScan)
                .putExtra("extra_generic_scan", genericScan)
                .putExtra("extra_shred_files", shredFiles)
                .putExtra(
                    "extra_file_types", fileTypes?.let {
                        // Types are passed as ordinals. onCreate maps them back through
                        // FileType.values(), so both sides depend on the enum order. A null list
                        // yields a null extra, which onCreate reads as no types.
                        IntArray(it.size) { idx -> it[idx].ordinal }
                    }
                )


        val SORT_CHANGED_EVENT = "EVENT_SORT_CHANGED"
    }
}
