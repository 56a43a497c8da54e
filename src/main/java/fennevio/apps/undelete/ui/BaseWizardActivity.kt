/*
 * Builds the shared setup flow of a file-recovery app as a sequence of pages on one Wizard view:
 * welcome, permission request, root test, root failure, storage error and storage volume
 * selection. Subclasses call the add…Page builders to register pages by tag, and pages link to
 * each other through those tags. Root checks and volume enumeration run on background executors,
 * and their results reach the UI through InstanceFactory.post or goToPage. The fields volume and
 * lastResult carry state between pages. The shared FileIndex scanner is stopped when the activity
 * is destroyed.
 */
package fennevio.apps.undelete.ui

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.StringRes
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tbruyelle.rxpermissions2.RxPermissions
import fennevio.apps.undelete.core.ui.R
import fennevio.apps.undelete.storage.StorageVolume
import fennevio.apps.undelete.ui.base.BaseActivity
import fennevio.apps.undelete.ui.base.wizard.SlidePresenter
import fennevio.apps.undelete.ui.base.wizard.Wizard
import fennevio.apps.undelete.ui.base.wizard.Wizard.PageBuilder
import fennevio.apps.undelete.util.FileIndex
import fennevio.apps.undelete.ui.base.UndeleteException
import fennevio.apps.undelete.util.requestAll
import app.init.annotations.ContentLayout
import app.init.InstanceFactory
import app.root.RootSession
import tiny.lib.kt.dialog.ContextHolder
import tiny.lib.kt.actions.logError
import tiny.lib.misc.app.ViewHolderBase
import tiny.lib.misc.app.bindView
import tiny.lib.misc.utils.ExExecutor
import tiny.lib.root.shell.RootInfo
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

/**
 * Abstract base activity for setup wizards. Each builder below registers a page whose customInit
 * block runs after the standard setup inside addStep, so a subclass can override the tag,
 * predicates or actions it sets.
 */
@ContentLayout("R.layout.wizard_activity")
abstract class BaseWizardActivity: BaseActivity() {

    /**
     * Runs the platform's default back handling directly, bypassing this class's onBackPressed
     * override that only steps the wizard back.
     */
    fun hasCachedConsentStatus() = super.onBackPressed()
    /**
     * Checks every entry of requiredPermissions once, on first read, and keeps that answer for the
     * lifetime of the activity.
     */
    val isAllGranted: Boolean by lazy { requiredPermissions.all { permissions.isGranted(it) } }
    open val requiredPermissions: Array<String> by lazy {

        when {
            // Only API levels above Q request read access alone. For example, API 29 falls to the
            // else branch and asks for both read and write.
            Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ->  arrayOf(
                    "android.permission.READ_EXTERNAL_STORAGE" // Write access is not requested above Android 10
            )
            else -> arrayOf(
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        }
    }

    /**
     * Set when the user taps a real volume in the selection list; reading it before that throws,
     * because of Delegates.notNull.
     */
    protected var volume: StorageVolume by Delegates.notNull()
    protected val wizard: Wizard by bindView()
    protected val allowBack = true
    /**
     * Null until a root check finishes, then true or false depending on whether a root shell could
     * be obtained.
     */
    var lastResult: Boolean? = null

    protected val permissions = RxPermissions(this)

    fun refreshWizard() {
    }

    /**
     * Hops to the main pool so the field is written on one thread, whichever background task
     * reports the result.
     */
    fun updateLastResult(value: Boolean) {
        ContextHolder.instance.threads.mainPool.submit(Runnable {
            if (lastResult != value) {
                lastResult = value
            }
        })
    }

    override fun onBackPressed() {
        wizard.goBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The scanner is stopped on the default executor so the stop call does not block the main
        // thread during teardown.
        ContextHolder.instance.defaultExecutor().execute { FileIndex.instance.scanner.stop() }
        super.onDestroy()
    }

    protected fun addWelcomePage(@StringRes titleRes: Int, @StringRes subTitleRes: Int, nextPage: String, customInit: PageBuilder.() -> Unit = {}) {
        wizard.addStep {
            tag = "welcome"
            initAction = {
                setPageTitle(titleRes)
                setPageText(subTitleRes)
                nextPredicate = {
                    if (isAllGranted) {
                        goToPage(nextPage)
                        false
                    } else {
                        true
                    }
                }
            }
            customInit()
        }
    }

    protected fun addRootSuccessPage(@StringRes titleRes: Int, @StringRes subTitleRes: Int, nextPage: String, customInit: PageBuilder.() -> Unit = {}) {
        wizard.addStep {
            tag = "root_success"
            // Navigation from this page is fixed to nextPage rather than decided by a predicate.
            this.nextPage = nextPage
            initAction = {
                setPageTitle(titleRes)
                setPageText(subTitleRes)
            }
            customInit()
        }
    }

    /**
     * The default nextPage, "root_test", matches the tag that addRootTestPage registers.
     */
    protected fun addPermissionsPage(@StringRes titleRes: Int, @StringRes subTitleRes: Int, nextPage: String = "root_test", customInit: PageBuilder.() -> Unit = {}) {
        wizard.addStep {
            tag = "permissions"
            backPredicate = { false }
            initAction = {
                setPageTitle(titleRes)
                setPageText(subTitleRes)
                nextPredicate = {
                    permissions.requestAll(this@BaseWizardActivity, requiredPermissions) {
                        wizard.goToPage(nextPage)
                    }
                    false
                }
            }
            customInit()
        }
    }

    protected fun addRootTestPage(@StringRes titleRes: Int, @StringRes subTitleRes: Int, startPage: String, notExistsPage: String, notAllowedPage: String, successPage: String, customInit: PageBuilder.() -> Unit = {}) {
        wizard.addStep {
            tag = "root_test"
            backPredicate = { false }
            initAction = {
                setPageTitle(titleRes)
                setPageText(subTitleRes)
            }
            // Runs on every entry to the page. Next stays disabled while the check runs, and the
            // result decides which of the three target pages is shown.
            enterAction = {
                setNextEnabled(false)
                setNextEnabled(false)
                ContextHolder.instance.threads.cachedPool.submit(Runnable {
                    // The outer task blocks on the inner one. If get times out after 120 seconds
                    // or throws, this catch records false and routes to notExistsPage, so a
                    // hanging shell still ends on a page.
                    try {
                        // The root check gets at most 120 seconds
                        ContextHolder.instance.threads.cachedPool.submit(Runnable {
                            try {
                                val session = RootSession.openRootShell()
                                adLoader.setRooted(session.isAlive)
                                // The order matters: rootUnavailable is tested first, then broken,
                                // then isAlive. A session matching none of them leaves the page
                                // where it is. A broken session navigates without touching
                                // lastResult.
                                if (session.rootUnavailable) {
                                    updateLastResult(false)
                                    goToPage(notExistsPage)
                                } else if (session.broken) {
                                    goToPage(notAllowedPage)
                                } else if (session.isAlive) {
                                    updateLastResult(true)
                                    goToPage(successPage)
                                    // Passes both the start page and the success page tags to
                                    // skipPages after a live shell has been confirmed.
                                    skipPages(arrayOf(startPage, successPage))
                                }
                                session.close()
                            } catch (e: Exception) {
                                updateLastResult(false)
                                goToPage(notExistsPage)
                            }
                        }).get(120L, TimeUnit.SECONDS)
                    } catch (e: Exception) {
                        updateLastResult(false)
                        goToPage(notExistsPage)
                    }
                })
            }
            customInit()
        }
    }

    protected fun addRootNotAllowedPage(@StringRes titleRes: Int, @StringRes subTitleRes: Int, @StringRes actionTextRes: Int, fallback: () -> Unit) {
        wizard.addStep {
            tag = "root_not_allowed"
            backPredicate = { false }
            // The next label is set twice, so actionTextRes replaces wizardBack. Tapping next runs
            // fallback and returns false, so the wizard itself does not move.
            initAction = {
                setPageTitle(titleRes)
                setPageText(subTitleRes)
                setNextText(R.string.wizardBack)
                setNextEnabled(true)
                setNextText(actionTextRes)
                setNextEnabled(true)
                nextPredicate = {
                    fallback()
                    false
                }
            }
            // Reapplies the action label every time the page is entered, not only when it is first
            // initialised.
            enterAction = {
                setNextText(actionTextRes)
            }
        }
    }

    protected var running = false

    /**
     * The volume selection page jumps to the literal tag "storage_error", so one error page must
     * be registered with that pageTag for those jumps to land.
     */
    fun addStorageErrorPage(pageTag: String, nextPageTag: String) {
        wizard.addStep {
            tag = pageTag
            backPredicate = { false }
            nextPage = nextPageTag
            initAction = {
                setPageTitle(R.string.wizardFailedTitle)

                val message = SpannableStringBuilder(ContextHolder.instance.getString(R.string.wizardStorageErrorText))
                message.append("\n")
                setPageText(message)
            }
            // On each entry the next button is relabelled to retry, and it leads to nextPageTag.
            enterAction = {
                setNextText(R.string.tryAgain)
            }
        }
    }

    protected fun addVolumeSelectPage(pageTag: String, filter: (StorageVolume) -> Boolean, onVolumeSelect: PageBuilder.(StorageVolume) -> Unit, successCallback : () -> Unit) {
        wizard.addStep {
            tag = pageTag
            setViewLayout(R.layout.wizard_device_list)
            initAction = {
                setPageTitle(R.string.wizardStorageTitle)
                setPageText(R.string.wizardStorageEnumText)
                setHelp(R.string.helpStorageScreenTitle, R.string.helpStorageScreen)
            }
            // Every entry re-runs the whole root check and enumeration on the default executor.
            // The local flags enumerated and noRoot are shared with the timeout callback and the
            // code below.
            enterAction = {
                setNextEnabled(false)
                setNextEnabled(false)
                var enumerated = false
                var noRoot = false

                ContextHolder.instance.defaultExecutor().execute {
                    val session = RootSession.openRootShell()
                    if (session.rootUnavailable) {
                        updateLastResult(false)
                    } else {
                        updateLastResult(true)
                    }

                    noRoot = !session.isAlive
                    adLoader.setRooted(!noRoot)
                    // A broken shell and an unavailable root both send the user to the page
                    // registered by addRootNotAllowedPage. The jump is posted so it runs on the
                    // main thread.
                    if (session.broken) {
                        InstanceFactory.post {
                            goToPage("root_not_allowed")
                        }
                    } else if (session.rootUnavailable) {
                        InstanceFactory.post {
                            goToPage("root_not_allowed")
                        }
                    }
                    session.close()

                    // Volumes are only enumerated with root
                    if (noRoot) {
                        return@execute
                    }

                    // If the enumeration takes longer than 40 seconds, report it and show the error page
                    InstanceFactory.postDelayed({
                        if (!enumerated) {
                            reportEnumerationError()
                            try {
                                FileIndex.instance.scanner.abort()
                            } catch (ignore: Throwable) {
                                // Ignored
                            }
                            goToPage("storage_error")
                        }
                    }, 40000L)
                    try {
                        successCallback()
                        FileIndex.instance.scanner.stop()
                        FileIndex.instance.entries.clear()
                        FileIndex.instance.volumes.clear()
                        FileIndex.instance.externalVolumes.clear()
                        val volumes = ArrayList(FileIndex.instance.volumes).filter { filter(it) }
                        val storageVolumes = arrayListOf<StorageVolume>()
                        var crashedWhileEnumeratingVolumeSelect = false
                        try {
                            // The internal volume comes first in the shortlist. On emulated
                            // storage its path is replaced by the primary external storage
                            // directory, with internal.path as the fallback if that directory is
                            // null.
                            FileIndex.instance.internalVolume?.let { internal ->
                                if (Environment.isExternalStorageEmulated()) {
                                    storageVolumes.add(StorageVolume(internal.label, Environment.getExternalStorageDirectory()?.absolutePath ?: internal.path, internal.type, internal.kind))
                                } else {
                                    storageVolumes.add(internal)
                                }
                            }
                            storageVolumes.addAll(FileIndex.instance.externalVolumes)
                        } catch (t: Throwable) {
                            logError("Error", t)
                            crashedWhileEnumeratingVolumeSelect = true
                        }

                        if (volumes.isNotEmpty()) {
                            // When a shortlist exists it is shown with a "More" row appended.
                            // Otherwise the full filtered volume list is shown.
                            val vols = VolumeAdapter(wizard.context!!)
                            vols.allowSelection = false
                            if (storageVolumes.isNotEmpty()) {
                                // The sentinel is added to storageVolumes itself. Restoring the
                                // shortlist later therefore brings "More" back, and the filter on
                                // the expanded list skips it along with the shortlisted entries.
                                storageVolumes.add(vols.selectedVolume)
                                storageVolumes.forEach {
                                    vols.add(it)
                                }
                            } else {
                                volumes.forEach {
                                    vols.add(it)
                                }
                            }
                            // These lookups throw if the page layout lacks either id. That
                            // exception is caught below and leads to the storage error page.
                            val volListPresenter = customView.findViewById<SlidePresenter>(R.id.volumesListPresenter)!!
                            val volList = customView.findViewById<ListView>(R.id.volumeList)!!
                            // The adapter is attached and next is enabled on the main thread,
                            // while the list is built on the executor.
                            InstanceFactory.post {
                                volList.adapter = vols
                                volListPresenter.showCurrentView(false)
                                setNextEnabled(true)
                            }
                            volList.setOnItemClickListener { _, _, position, _ ->
                                if (vols.getItem(position) == vols.selectedVolume) {
                                    // "More" was clicked: show the remaining volumes
                                    vols.remove(vols.selectedVolume)
                                    vols.allowSelection = true
                                    // Adds volumes not already in the shortlist, sorted by path,
                                    // with a null path sorting as an empty string.
                                    volumes.filter { !storageVolumes.contains(it) }.sortedBy { it.path ?: "" }.forEach {
                                        vols.add(it)
                                    }
                                    // Replaces the page's enterAction and runs it at once. Next is
                                    // relabelled as back, and the back predicate restores the
                                    // shortlist, installs an enterAction that only re-allows back,
                                    // runs it, and returns false so the wizard stays on this page.
                                    enterAction = {
                                        wizard.requestLayout()
                                        setNextText(R.string.wizardBack)
                                        backPredicate = {
                                            vols.clear()
                                            vols.allowSelection = false
                                            vols.addAll(storageVolumes)
                                            enterAction = {
                                                backPredicate = {
                                                    true
                                                }
                                            }
                                            enterAction(this)
                                            false
                                        }
                                    }
                                    enterAction(this)
                                } else {
                                    // Stores the choice in the activity field before handing it to
                                    // the subclass callback.
                                    volume = vols.getItem(position)!!
                                    onVolumeSelect(vols.getItem(position)!!)
                                }
                            }
                            // Once the list is ready the page changes its animations, text and
                            // back handling. Its enterAction is replaced by one that refreshes the
                            // list and re-enables next on each later entry, and it is posted once
                            // now.
                            setTextAnimations(R.anim.slide_from_right, R.anim.slide_to_left)
                            setPageText(R.string.wizardStorageSelectText)
                            backPredicate = { true }
                            refreshWizard()
                            enterAction = {
                                vols.notifyDataSetChanged()
                                setNextEnabled(true)
                                setNextEnabled(true)
                            }
                            InstanceFactory.post {
                                enterAction(this)
                            }
                            // Marks success so the 40-second timer does nothing when it fires.
                            enumerated = true
                        } else if (!crashedWhileEnumeratingVolumeSelect) { // No volumes
                            // Reached only when the filtered volume list is empty and the
                            // shortlist was built without error.
                            reportEnumerationError()
                            goToPage("storage_error")
                            enumerated = true
                        }
                    } catch (t: Exception) {
                        logError("enumerateVolumes()", t)
                        reportEnumerationError(t)
                        goToPage("storage_error")
                        enumerated = true
                    }
                }
            }
        }
    }

    private fun reportEnumerationError(e: Throwable? = null) {
        // Runs on ExExecutor because reading the su version and SELinux status may block. Any
        // failure while collecting or sending the report is swallowed.
        ExExecutor.submit(Runnable {
            try {
                val su = RootInfo.getSuVersion()
                val selinux = RootInfo.getSelinuxStatus()
                FirebaseCrashlytics.getInstance().setCustomKey("su", su)
                FirebaseCrashlytics.getInstance().setCustomKey("selinux", selinux)
                // Report as non-fatal
                if(e != null) {
                    // The original throwable becomes the cause of the non-fatal report, so its
                    // stack trace is kept.
                    FirebaseCrashlytics.getInstance().recordException(UndeleteException(e.toString(), false).apply { initCause(e) })
                } else {
                    FirebaseCrashlytics.getInstance().recordException(UndeleteException("Enumeration error!", false))
                }
            } catch (ignore: Throwable) {
                // No logging
            }
        })
    }

    private class ViewHolder(root: View) : ViewHolderBase(root) {
        /**
         * Unsynchronized lazy lookups are enough because a holder is only used from adapter
         * getView calls, and each view is looked up once per holder.
         */
        val icon by lazy(LazyThreadSafetyMode.NONE) { root.findViewById<View>(R.id.icon)!! as ImageView }
        val title by lazy(LazyThreadSafetyMode.NONE) { root.findViewById<TextView>(R.id.title)!! }
        val subTitle by lazy(LazyThreadSafetyMode.NONE) { root.findViewById<TextView>(R.id.subTitle)!! }
    }

    protected class VolumeAdapter(ctx: Context) : ArrayAdapter<StorageVolume>(ctx, R.layout.wizard_device_list_item) {
        var allowSelection = false
        /**
         * Sentinel with null fields that stands for the "More" row; rows are matched against it by
         * equality.
         */
        val selectedVolume = StorageVolume(null, null, null)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            val volume = getItem(position)!!
            // A recycled view is reused as is. Only a new view gets a ViewHolder, which getHolder
            // then retrieves from the root view.
            val ret = convertView ?: ViewHolder(
                    LayoutInflater.from(context!!).inflate(R.layout.wizard_device_list_item, parent, false)!!
            ).rootView
            val holder = ViewHolderBase.getHolder(ret) as ViewHolder

            if (volume != selectedVolume) {

                // Reset on every bind because a recycled view may last have shown the centred
                // "More" row.
                holder.title.gravity = Gravity.LEFT

                fun useName() {
                    holder.title.text = volume.path
                    holder.subTitle.text = volume.label
                    holder.subTitle.visibility = View.VISIBLE
                }

                // 1 is the internal storage, 2 the external one
                when (volume.kind) {
                    // The internal storage shows its path only after the list has been expanded
                    // with allowSelection. In the short list the title stands alone.
                    1 -> {
                        holder.title.text = context!!.getString(R.string.internalStorage)
                        if (allowSelection) {
                            holder.subTitle.visibility = View.VISIBLE
                            holder.subTitle.text = volume.path
                        } else {
                            holder.subTitle.visibility = View.GONE
                        }
                    }
                    2 -> {
                        holder.title.text = context!!.getString(R.string.externalStorage)
                        holder.subTitle.text = volume.path
                        holder.subTitle.visibility = View.VISIBLE
                    }
                    else -> {
                        // Any other kind uses the path as the title and the label as the subtitle.
                        useName()
                    }
                }
            } else {
                // The sentinel row shows the "More" text centred, with no subtitle.
                holder.title.setText(R.string.list_more)
                holder.subTitle.visibility = View.GONE
                holder.title.gravity = Gravity.CENTER
            }

            return ret
        }
    }

    companion object {

    }
}
