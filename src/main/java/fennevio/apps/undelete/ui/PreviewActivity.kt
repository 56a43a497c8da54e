/*
 * Shows one recovered file full screen, picks a preview fragment for it and offers save, share,
 * cloud upload and shred actions from the menu. It is opened through createIntent, whose extras
 * are read back in onCreate and written again in onSaveInstanceState, so a recreated activity
 * rebuilds itself the same way. Save and upload actions first pass the consent and purchase gate,
 * and saving runs on a background executor that reports back through toasts on the UI thread. The
 * activity serves its host interfaces by handing out its own flags, progress views and permission
 * helper. Shred and purchase work goes to those interfaces' helper objects.
 */
package fennevio.apps.undelete.ui

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.ShareActionProvider
import androidx.core.view.MenuItemCompat
import com.github.johnpersano.supertoasts.library.SuperActivityToast
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.android.ActivityEvent
import fennevio.apps.undelete.content.UriResolver
import fennevio.apps.undelete.core.ui.R
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.FileType
import fennevio.apps.undelete.storage.GenericFileObject
import fennevio.apps.undelete.storage.StorageVolume
import fennevio.apps.undelete.ui.base.BaseActivity
import fennevio.apps.undelete.ui.base.FileRestorer
import fennevio.apps.undelete.ui.base.FragmentFactory
import fennevio.apps.undelete.ui.base.ProgressStatusView
import fennevio.apps.undelete.ui.base.PurchaseGate
import fennevio.apps.undelete.ui.base.RestoreHost
import fennevio.apps.undelete.ui.base.RestoreTarget
import fennevio.apps.undelete.ui.base.ShredTarget
import fennevio.apps.undelete.ui.widgets.GrowingLayout
import fennevio.apps.undelete.ui.widgets.SmartUpdateFrame
import fennevio.apps.undelete.util.AppStorage
import fennevio.apps.undelete.util.FileIndex
import fennevio.apps.undelete.util.TransferListener
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates
import app.init.annotations.ContentLayout
import tiny.lib.kt.actions.IntentExtensions
import tiny.lib.kt.dialog.ContextHolder
import tiny.lib.misc.app.bindView
import tiny.lib.misc.utils.EventBus
import uy.kohesive.injekt.injectLazy

@ContentLayout("R.layout.preview_activity")
class PreviewActivity : BaseActivity(), FileRestorer, PurchaseGate, RestoreTarget, ShredTarget, EventBus.EventListener {

	/**
	 * With no action mode to report, callers of getActionMode always see null here.
	 */
	override fun getActionMode(): ActionMode? = null
	private var fileObject: FileObject? = null

	/**
	 * These backing fields are what the overriding getters and setters read and write, so helper
	 * code and this class share one state.
	 */
	private var isRestoring: Boolean = false
	override fun isRestoring() = isRestoring
	override fun setRestoring(restoring: Boolean) { isRestoring = restoring }
	private var isSaving: Boolean = false
	private var shredVisible: Boolean = false
	private var isShredding: Boolean = false
	override fun isShredding() = isShredding
	override fun setShredding(shredding: Boolean) { isShredding = shredding }

	/**
	 * getProgress returns this bound container, and the restore status view is added to and
	 * removed from it in savePreview.
	 */
	private val progressView: GrowingLayout by bindView("R.id.progress")
	override fun getProgress() = progressView
	private val noPreviewText: TextView by bindView()
	private val mainFrame: SmartUpdateFrame by bindView()

	/**
	 * Restore and shred each get their own flag: getAbortFlag2 returns this one, and savePreview
	 * passes it to every restore call.
	 */
	private val restoreCancelled = AtomicBoolean(false)
	override fun getAbortFlag2() = restoreCancelled
	private val rxPermissions: RxPermissions by lazy { RxPermissions(this@PreviewActivity) }
	override fun getPermissions() = rxPermissions
	private val shredCancelled = AtomicBoolean(false)
	override fun getAbortFlag() = shredCancelled

	/**
	 * The notNull delegate throws if volume is read before onCreate assigns it.
	 */
	override var volume: StorageVolume by Delegates.notNull()

	/**
	 * Both status views are built in onCreate from the same layout; reading either before then
	 * throws.
	 */
	private var restoreProgress: ProgressStatusView by Delegates.notNull()
	override fun getStatusView2() = restoreProgress
	private var shredProgress: ProgressStatusView by Delegates.notNull()
	override fun getStatusView() = shredProgress

	/**
	 * The injected TransferListener also serves as what getDialogHelper returns, and it receives
	 * the file and result events.
	 */
	private val analytics: TransferListener by injectLazy()
	override fun getDialogHelper() = analytics
	private val fragmentFactory: FragmentFactory by injectLazy()
	private val uriResolver: UriResolver by injectLazy()

	override fun getContext(): Context = this

	/**
	 * The shred pair forwards to the shared defaults, passing this activity as the target.
	 */
	override fun confirmShred(files: Collection<FileObject>?, complete: () -> Unit) = ShredTarget.ShredDefaults.confirmShred(this, files, complete)

	override fun shred(files: Collection<FileObject>?, complete: () -> Unit) = ShredTarget.ShredDefaults.shred(this, files, complete)

	override fun showPurchaseDialog(activity: android.app.Activity, bypassCheck: Boolean, titleRes: Int, textRes: Int, actionRes: Int, negativeRes: Int,
			rewardCallback: (() -> Unit) -> Unit, showListIcon: Boolean, showFullAction: Boolean, onPurchased: () -> Unit) =
		PurchaseGate.PurchaseGateHelper.showPurchaseDialog(this, activity, bypassCheck, titleRes, textRes, actionRes, negativeRes, rewardCallback, showListIcon, showFullAction, onPurchased)

	/** Asks for ad consent, then offers the reward video or the ad-free key; block runs once either is had. */
	private fun ensureConsent(adsEnabled: Boolean, block: () -> Unit) = ensureConsent {
		PurchaseGate.PurchaseGateHelper.showPurchaseDialogWithDefaults(this, this, false, 0, 0, 0, 0, ::runWithAd, true, adsEnabled, block, 62, null)
	}

	/**
	 * super runs only when both helpers return true, and because of && the shred dialog check is
	 * skipped once the restore check returns false.
	 */
	override fun onBackPressed() {
		if (RestoreHost.AbortHelper.showAbortDialog(this) && ShredTarget.ShredDefaults.showShredAbortDialog(this)) {
			super.onBackPressed()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {

		// The fullscreen flag is added before super.onCreate runs.
		window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

		super.onCreate(savedInstanceState)

		// Each view gets its own inflated layout, with progressView as parent for layout params
		// but not attached; savePreview attaches the restore one later.
		restoreProgress = ProgressStatusView(
				layoutInflater.inflate(R.layout.progress_scan_progress, progressView, false)!!, null
		)

		shredProgress = ProgressStatusView(
				layoutInflater.inflate(R.layout.progress_scan_progress, progressView, false)!!, null
		)

		isShredding = false

		supportActionBar?.run {
			setDisplayHomeAsUpEnabled(true)
			setTitle(R.string.app_name_ab)
		}

		progressView.setNeighbourView(mainFrame)

		noPreviewText.visibility = View.GONE

		// Saved state wins over the launch intent, and both use the keys from createIntent, so a
		// recreation takes the same path as the first launch.
		val extras = savedInstanceState ?: intent?.extras

		// A missing key keeps the current value, which is false on a fresh instance.
		shredVisible = extras?.getBoolean("extra_shred_files") ?: shredVisible
		val storageVolume = extras?.getParcelable<StorageVolume>("extra_volume")
		// Without a volume the activity finishes and returns before anything reads the notNull
		// property.
		if (storageVolume == null) {
			finish()
			return
		}
		volume = storageVolume
		// An index of -1, or a missing bundle, means nothing to preview, and only the placeholder
		// text is shown.
		val index = extras?.getInt(AppStorage.fileIdExtra, -1) ?: -1

		if (index == -1) {
			noPreviewText.visibility = View.VISIBLE
		} else {
			// A parcelled generic object takes precedence, and otherwise the index is looked up in
			// AppStorage, which may yield null.
			val file: FileObject? =
					if (extras?.containsKey("generic_fo") == true)
						extras?.getParcelable<GenericFileObject>("generic_fo")
					else
						AppStorage.instance.getFileAt(index)

			if (file != null) {
				fileObject = file
				// The third argument is "No" for generic objects and "Yes" for the rest.
				analytics.onFileResult(file.fileType.name, FileType.CategoryNames.getCategoryName(file.fileType.category), if (file is GenericFileObject) "No" else "Yes")
				supportActionBar?.subtitle = file.fileName

				// The fragment receives the same index and generic object so it can find the same
				// file again.
				val fragmentArgs = Bundle().apply {
					putInt(AppStorage.fileIdExtra, index)
					if (file is GenericFileObject)
						putParcelable("generic_fo", file)
				}

				val fragment = fragmentFactory.createFragment(file)
				if (fragment != null) {
					fragment.arguments = fragmentArgs
					supportFragmentManager.beginTransaction().apply {
						replace(R.id.previewFrame, fragment)
						commit()
					}
					// The menu is rebuilt after fileObject is set so that the share items reflect
					// the loaded file.
					supportInvalidateOptionsMenu()
				} else {
					noPreviewText.visibility = View.VISIBLE
				}
			} else {
				noPreviewText.visibility = View.VISIBLE
			}
		}

		// the listener is only registered once the activity has been created more than twice
		if (createCount >= 2)
			EventBus.subscribe2(this, true, "ADS_CONFIG_CHANGED")
		else
			createCount++
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {

		menuInflater.inflate(R.menu.preview_activity, menu)

		// The shred item follows the flag from the extras, which defaults to false.
		menu?.findItem(R.id.menu_item_shred)?.isVisible = shredVisible

		menu?.findItem(R.id.menu_item_share_data)?.let { item ->

			fileObject?.let { fileObject ->

				val uri = uriResolver.toUri(fileObject)

				val shareAction = MenuItemCompat.getActionProvider(item)

				val shareIntent = Intent(Intent.ACTION_SEND)

				// With no loaded file or another action provider type, the share item gets no
				// intent.
				if (shareAction is ShareActionProvider) {
					shareAction.setShareHistoryFileName("share_history.xml")
					// The stream URI comes from UriResolver, and the read grant lets the receiving
					// app open it.
					shareAction.setShareIntent(
							shareIntent
									.setType(fileObject.guessMimeType())
									.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
									.putExtra(Intent.EXTRA_STREAM, uri)
					)
				}
			}
		}

		return super.onCreateOptionsMenu(menu)
	}

	override fun onDestroy() = super.onDestroy()

	override fun onOptionsItemSelected(item: MenuItem): Boolean {

		when (item.itemId) {
			R.id.menu_item_save -> savePreview()

			// The block is empty, so this item only runs the consent and purchase flow.
			R.id.menu_item_share_fake ->
				ensureConsent(!errorHandler.isAdFree) { }

			R.id.menu_item_upload_gdrive -> requestRestoreToDrive()

			R.id.menu_item_upload_dropbox -> requestRestoreToDropbox()

			R.id.menu_item_shred -> confirmShredCurrent()

			else -> return super.onOptionsItemSelected(item)

		}

		return true
	}

	/**
	 * Generic objects hide both share items. For the rest, exactly one of the two shows. For
	 * example, a category 2 file with isAdsReloadRequired false hides share_data and shows
	 * share_fake. With no file loaded, the category is null, so only isAdsReloadRequired decides.
	 */
	override fun onPrepareOptionsMenu(menu: Menu?): Boolean {

		val file = fileObject
		if (file !is GenericFileObject) {
			val showShare = file?.fileType?.category == 1 || isAdsReloadRequired

			menu?.findItem(R.id.menu_item_share_data)?.isVisible = showShare
			menu?.findItem(R.id.menu_item_share_fake)?.isVisible = !showShare
		} else {
			menu?.findItem(R.id.menu_item_share_data)?.isVisible = false
			menu?.findItem(R.id.menu_item_share_fake)?.isVisible = false
		}

		return super.onPrepareOptionsMenu(menu)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putParcelable("extra_volume", volume)
		// fileKind goes under the key that onCreate reads as the index, as createIntent does, and
		// with no file -1 leads to the placeholder text.
		outState.putInt(AppStorage.fileIdExtra, fileObject?.fileKind ?: -1)
		outState.putBoolean("extra_shred_files", shredVisible)
		(fileObject as? GenericFileObject)?.let { outState.putParcelable("generic_fo", it) }
	}

	override fun onSupportNavigateUp(): Boolean {
		onBackPressed()
		return true
	}

	fun savePreview() {
		ensureConsent(!errorHandler.isAdFree) {
			// The folder comes from restoreToResolvedPath, and the work runs only if a file is
			// loaded.
			restoreToResolvedPath(this, fileObject, volume) { folder ->
				fileObject?.let { file ->
					isSaving = true
					progressView.addView(restoreProgress.getView())
					// The copy runs off the UI thread, so every view change below is posted back
					// with runOnUiThread.
					ContextHolder.instance.defaultExecutor().execute {
						analytics.onResult(file.fileType.name, FileType.CategoryNames.getCategoryName(file.fileType.category), if (file is GenericFileObject) "no" else "yes")
						// Above API 29, restore returns a Uri that drives the toast; at 29 and
						// below, the file goes into a created folder and is then media scanned.
						if (Build.VERSION.SDK_INT > 29) {
							val uri = AppStorage.instance.restore(file, File(""), restoreCancelled, restoreProgress)
							runOnUiThread { showRestoreResult(uri) }
						} else {
							val dir = File(FileIndex.instance.resolvePath(folder))
							dir.mkdirs()
							val target = File(dir, file.fileName)
							val uri = AppStorage.instance.restore(file, target, restoreCancelled, restoreProgress)
							// showFolderRestoreResult posts its own toast to the UI thread, so
							// calling it from this worker is fine.
							showFolderRestoreResult(uri != null, dir)
							MediaScannerConnection.scanFile(this, arrayOf(target.absolutePath ?: ""), null) { _, _ -> }
						}
						// This cleanup runs after either branch: it detaches the progress view,
						// clears isSaving and shows the SAF prompt.
						runOnUiThread {
							progressView.removeView(restoreProgress.getView())
							isSaving = false
							showSafPrompt(this, true)
						}
					}
				}
			}
		}
	}

	@RequiresApi(29)
	fun showRestoreResult(uri: Uri?) {
		if (uri != null) {
			SuperActivityToast.create(this@PreviewActivity, 2)
					.setOnButtonClickListener("brs-sv-3", Bundle().apply { putParcelable("uri", uri) }, SuperActivityToast.OnButtonClickListener { _, _ ->
						val browseIntent = Intent(Intent.ACTION_GET_CONTENT)

						// The folder the file was restored to.
						val dataUri = AppStorage.dataVolume!!

						val viewIntent = Intent.createChooser(
								browseIntent.setDataAndType(dataUri, "*/*"),
								null
						)

						context.startActivity(viewIntent)
					})
					.setButtonText(getString(R.string.view))
					.setText(getString(R.string.toast_text_restore_success_multiple))
					.setDuration(3500)
					.setFrame(2)
					.show()
		} else {
			SuperActivityToast.create(this@PreviewActivity, 1)
					.setText(getString(R.string.toast_text_restore_error_multiple))
					.setDuration(3500)
					.setFrame(2)
					.show()
		}
	}

	fun showFolderRestoreResult(success: Boolean, dir: File) {
		// The path is read on the calling thread, and the button listener reads it back from the
		// Bundle passed as the token to open the folder list.
		val path = dir.absolutePath!!
		runOnUiThread {
			if (success) {
				SuperActivityToast.create(this@PreviewActivity, 2)
						.setOnButtonClickListener("brs-sv-2", Bundle().apply { putString("dir", path) }, SuperActivityToast.OnButtonClickListener { _, token ->
							startActivity(FSListActivity.createIntent((token as Bundle).getString("dir")!!))
						})
						.setButtonText(getString(R.string.view))
						.setText(getString(R.string.toast_text_restore_success_multiple))
						.setDuration(3500)
						.setFrame(2)
						.show()
			} else {
				SuperActivityToast.create(this@PreviewActivity, 1)
						.setText(getString(R.string.toast_text_restore_error_multiple))
						.setDuration(3500)
						.setFrame(2)
						.show()
			}
		}
	}

	/**
	 * Nothing happens with no file loaded. Otherwise the single file goes to restoreFilesToDevice
	 * after the gate.
	 */
	fun requestRestoreToDrive() {
		fileObject?.let { fob ->
			ensureConsent(!errorHandler.isAdFree) {
				restoreFilesToDevice(mutableListOf(fob))
			}
		}
	}

	/**
	 * The same gate as above, except that the single file goes to startRestore.
	 */
	fun requestRestoreToDropbox() {
		fileObject?.let { fob ->
			ensureConsent(!errorHandler.isAdFree) {
				startRestore(mutableListOf(fob))
			}
		}
	}

	/**
	 * This runs only when no shred is already in progress.
	 */
	private fun confirmShredCurrent() {
		if (!isShredding) {
			// The isShredding check stops a second shred from starting. This throws if no file was
			// loaded. Once confirmed, the shred runs off the UI thread, as from the file list; on
			// completion the caller receives RESULT_OK.
			confirmShred(listOf(fileObject!!)) {
				setResult(RESULT_OK)
				finish()
			}
		}
	}

	/**
	 * Opens the file list activity at the given folder path.
	 */
	override fun openFolder(folder: String) {
		context.startActivity(FSListActivity.createIntent(folder))
	}

	@Throws(RemoteException::class)
	override fun onEvent(event: String, args: Array<Any?>?) {

		super.onEvent(event, args)

		// Rebuilding the menu reruns onPrepareOptionsMenu, which reads isAdsReloadRequired again
		// to pick the visible share item.
		if (event == "ADS_CONFIG_CHANGED") {
			invalidateOptionsMenu()
		}
	}

	companion object {

		/**
		 * The counter lives in the companion, so it counts creations across instances in the
		 * process; it climbs to 2 and then stays there.
		 */
		private var createCount: Int = 0

		/**
		 * fileKind is stored under the index key that onCreate reads. A generic object is also
		 * parcelled, since onCreate prefers it over the index lookup.
		 */
		fun createIntent(file: FileObject, volume: StorageVolume?, shredEnabled: Boolean = false): Intent {
			val intent = IntentExtensions.asIntent(PreviewActivity::class.java, null)
					.putExtra(AppStorage.fileIdExtra, file.fileKind)
					.putExtra("extra_volume", volume)
					.putExtra("extra_shred_files", shredEnabled)
			if (file is GenericFileObject)
				intent.putExtra("generic_fo", file)
			return intent
		}
	}

}
