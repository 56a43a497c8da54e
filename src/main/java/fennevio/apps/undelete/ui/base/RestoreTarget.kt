/*
 * Restores recovered FileObject lists in one of two ways: by copying them into a local directory,
 * or by uploading them to Google Drive or Dropbox. Progress shows in a status view added to the
 * target's progress container. Each interface method hands itself to RestoreActions, and the
 * actions call each other back through target, so an implementer's override of any step is used by
 * the rest. All paths share abortFlag2, which is reset on start and checked between files, and
 * isRestoring, which is true until the run ends. Uploads walk a PeekingIterator by recursing from
 * each file's callbacks.
 */
package fennevio.apps.undelete.ui.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.github.johnpersano.supertoasts.library.SuperActivityToast
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import fennevio.apps.undelete.core.ui.R
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.FileType
import fennevio.apps.undelete.storage.GenericFileObject
import fennevio.apps.undelete.storage.StorageVolume
import fennevio.apps.undelete.ui.widgets.ClickableRatingBar
import fennevio.apps.undelete.util.AppStorage
import fennevio.apps.undelete.util.PeekingIterator
import fennevio.apps.undelete.util.mkdir
import fennevio.apps.undelete.util.requestPermissions
import fennevio.apps.undelete.util.upload
import fennevio.apps.undelete.util.upsert
import tiny.lib.kt.actions.logErrorSelf
import tiny.lib.kt.actions.ui.doAsync
import tiny.lib.kt.actions.ui.errorDialog
import tiny.lib.kt.actions.ui.runOnUiThread
import tiny.lib.kt.dialog.ContextHolder
import tiny.lib.misc.app.DialogUtils
import tiny.lib.sync.DropboxManager
import tiny.lib.sync.GDriveSync
import app.init.InstanceFactory
import java.io.File

/**
 * Implemented by screens that can restore files. Every step except openFolder has a default body
 * that forwards to the matching RestoreActions function.
 */
interface RestoreTarget : RestoreHost {
    /**
     * dirName of this volume becomes the last path segment of the Dropbox path and of the Google
     * Drive folder that uploads go to.
     */
    val volume: StorageVolume

    /**
     * Despite the name, the default sends the files to Dropbox, under a folder named after the
     * device model and volume. A null or empty list does nothing.
     */
    fun startRestore(files: List<FileObject>?) {
        RestoreActions.startRestore(this, files)
    }

    /**
     * The default creates or finds the Drive folder root/model/volume and uploads the files into
     * it.
     */
    fun restoreFilesToDevice(files: List<FileObject>?) {
        RestoreActions.restoreFilesToDevice(this, files)
    }

    /**
     * Asks for GET_ACCOUNTS first and starts the Drive upload only if it is granted.
     */
    fun requestAccountsThenRestore(files: List<FileObject>?) {
        RestoreActions.requestAccountsThenRestore(this, files)
    }

    /**
     * Called from the View button of the success toast, with the absolute path of the local output
     * directory.
     */
    fun openFolder(destination: String)

    fun onFilesSelected(files: List<FileObject>?) {
        RestoreActions.onFilesSelectedDefault(this, files)
    }

    /**
     * Same behaviour as requestAccountsThenRestore: a GET_ACCOUNTS request, then the Drive upload
     * when granted.
     */
    fun requestRestoreToDrive(files: List<FileObject>?) {
        RestoreActions.requestRestoreToDrive(this, files)
    }

    /**
     * Expects folderID to be an existing Drive folder. path is used only in the success toast
     * text.
     */
    @SuppressLint("StringFormatMatches")
    fun uploadToDriveFolder(files: List<FileObject>?, folderID: String,
                            path: String, statusView: ProgressStatusView) {
        RestoreActions.uploadToDriveFolder(this, files, folderID, path, statusView)
    }

    /**
     * path is the Dropbox folder. Each file is uploaded as path/fileName.
     */
    fun uploadToDropboxFolder(files: List<FileObject>?, path: String, statusView: ProgressStatusView) {
        RestoreActions.uploadToDropboxFolder(this, files, path, statusView)
    }

    // Called when restore is done
    fun onRestoreDone(context: Context) {
        // Overriding this replaces the rating prompt for every restore path, because each of them
        // ends by calling it through the target.
        RestoreActions.onRestoreDone(this, context)
    }

    /**
     * state true shows the success toast with a button that opens outDir, and false shows the
     * error toast.
     */
    fun showRestoreToast(context: Context, state: Boolean, outDir: File) {
        RestoreActions.showRestoreToast(this, context, state, outDir)
    }

    /**
     * start may be called more than once for the same file when an upload is retried. finish gets
     * true only when the iterator runs out without an abort.
     */
    fun uploadToGoogleDrive(files: PeekingIterator<FileObject>, folderID: String, start: ((FileObject) -> Unit),
                            finish: ((Boolean) -> Unit)) {
        RestoreActions.uploadToGoogleDrive(this, files, folderID, start, finish)
    }

    /**
     * Same contract as uploadToGoogleDrive, with a Dropbox path in place of a folder ID.
     */
    fun uploadToDropbox(files: PeekingIterator<FileObject>, path: String, start: ((FileObject) -> Unit), finish: ((Boolean) -> Unit)) {
        RestoreActions.uploadToDropbox(this, files, path, start, finish)
    }


    /**
     * Used instead of showRestoreToast after local restores on versions above Q.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun showSafPrompt(context: Context, state: Boolean) {
        RestoreActions.showSafPrompt(this, context, state)
    }

    /**
     * Default implementations. Each takes the target explicitly and routes follow-up calls through
     * its interface methods, not through its own functions.
     */
    object RestoreActions {

        /**
         * Copies files into outPath on a doAsync block and keeps the status view updated through
         * runOnUiThread.
         */
        @SuppressLint("StringFormatMatches")
        fun restoreToLocal(target: RestoreTarget, context: Context, outPath: File, files: List<FileObject>?) {
            // The flag is cleared before the async work starts, so an abort left over from an
            // earlier run cannot stop this one.
            target.abortFlag2.set(false)
            target.isRestoring = true

            // A null files list skips the whole restore and only reaches the isRestoring reset
            // after the also block.
            doAsync {
                files?.also {
                    // Set only in the catch block. Together with the abort flag, it decides
                    // whether the success prompt is shown.
                    var failed = false
                    runOnUiThread {
                        target.actionMode?.finish()
                        target.progress.addView(target.statusView2.view)
                        // -1 is passed while initializing, and the ETA text starts at "1 of N",
                        // with N being files.size.
                        target.statusView2.updateProgressStatusResAndEta(-1, R.string.message_initializing,
                            ContextHolder.instance.getString(R.string.restore_files_progress, 1, files.size))
                        target.statusView2.setStatusTextRes(R.string.message_initializing)
                    }

                    try {
                        // Reports the batch before copying: the count, the first file's type name
                        // or "unknown", its category name with 0 as the fallback category, and
                        // "no" if it is a GenericFileObject, else "yes". An empty list gives
                        // "unknown", category 0 and "yes".
                        target.dialogHelper.onErrorDetail(files.size, files.firstOrNull()?.fileType?.name ?: "unknown",
                            FileType.CategoryNames.getCategoryName(files.firstOrNull()?.fileType?.category ?: 0),
                            (if (files.firstOrNull() is GenericFileObject) "no" else "yes"))

                        // Holds absolute paths for the media scan. A path is added before its file
                        // is restored, so it is listed even if the copy then throws.
                        val deviceFiles = mutableListOf<String>() // list of scanned files for MediaScanner

                        // ensure output directory exists
                        outPath.mkdirs()

                        // Files are restored one at a time in list order. The first exception ends
                        // the loop, and the remaining files are not attempted.
                        for (i in files.indices) {
                            files[i]?.also { file ->
                                runOnUiThread {
                                    target.statusView2.setEta(ContextHolder.instance.getString(R.string.restore_files_progress, i + 1, files.size))
                                }

                                // Each file keeps its own fileName directly inside outPath.
                                val outFile = File(outPath, file.fileName)
                                deviceFiles += outFile.absolutePath ?: ""

                                // abortFlag2 and statusView2 are passed in so the copy can report
                                // progress and see an abort.
                                AppStorage.instance.restore(file, outFile, target.abortFlag2, target.statusView2)
                            }

                            // Abort is checked only after the current file, so the file being
                            // copied when abort is set is still passed to restore before the loop
                            // stops.
                            if (target.abortFlag2.get())
                                break
                        }

                        // scan restored files to update media library
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
                            // Only on Q and below. There the new files are handed to
                            // MediaScannerConnection. Newer versions get the SAF prompt instead.
                            MediaScannerConnection.scanFile(context, deviceFiles.toTypedArray(), null) { _, _ -> }
                    } catch (e: Exception) {
                        // The error toast is shown here, so the finally block below must not also
                        // show a success message.
                        failed = true
                        target.logErrorSelf("Restore", e)
                        runOnUiThread {
                            target.showRestoreToast(context, false, outPath)
                        }
                    } finally {
                        // Read before the flag is reset a few lines below. The UI block runs
                        // later, and it would otherwise see the cleared value.
                        val wasAborted = target.abortFlag2.get()
                        runOnUiThread {
                            // Success needs both a finished loop and no exception. For example,
                            // aborting after 2 of 5 files shows no prompt at all.
                            if (!wasAborted && !failed) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
                                    target.showSafPrompt(context, true)
                                else
                                    target.showRestoreToast(context, true, outPath)
                            }
                            // The status view is removed on every outcome: success, failure or
                            // abort.
                            target.progress.removeView(target.statusView2.view)
                        }
                        target.abortFlag2.set(false)
                        target.isRestoring = false
                        // Called on the background thread here. The upload paths call it inside
                        // runOnUiThread.
                        target.onRestoreDone(context)
                    }
                }
                // Also runs after the finally block. It is the only reset when files is null.
                target.isRestoring = false
            }
        }

        /**
         * Starts the Dropbox upload. The UI setup is posted, but the upload starts without waiting
         * for it.
         */
        fun startRestore(target: RestoreTarget, files: List<FileObject>?) {
            // Null or empty input returns before any state changes, so isRestoring stays as it
            // was.
            files?.takeIf { it.isNotEmpty() }?.also {
                target.abortFlag2.set(false)
                target.isRestoring = true
                val statusView = target.statusView2
                runOnUiThread {
                    target.actionMode?.finish()

                    statusView.setIndeterminate2(true)
                    statusView.updateProgressStatusResAndEta(-1, R.string.message_initializing,
                        ContextHolder.instance.getString(R.string.restore_files_progress, 1, files.size))
                    target.progress.addView(statusView.view)
                }

                // Both backslash and slash in the model name become spaces, so the model stays one
                // path segment. For example, model "X/Y" with dirName "sd" gives "X Y/sd".
                val path = "${Build.MODEL.replace("[\\\\//]".toRegex(), " ")}/${target.volume.dirName}"
                target.uploadToDropboxFolder(files, path, statusView)
            }
        }

        /**
         * The third argument to requestPermissions is passed as false. A denial ends the flow
         * without touching isRestoring or the status view.
         */
        fun requestRestoreToDrive(target: RestoreTarget, files: List<FileObject>?) {
            target.permissions.requestPermissions(target.context, arrayOf(Manifest.permission.GET_ACCOUNTS), false) { allGranted ->
                when (allGranted) {
                    true -> target.restoreFilesToDevice(files)
                    false -> Unit
                }
            }
        }

        @SuppressLint("StringFormatMatches")
        fun uploadToDriveFolder(target: RestoreTarget, files: List<FileObject>?, folderID: String, path: String,
                                statusView: ProgressStatusView) {
            // A null list returns at once. Nothing is shown, and onRestoreDone is not called.
            files?.also {
                // The upload iterates over this copy, not over the caller's list.
                val files2 = files.toMutableList()
                // Counts distinct consecutive files started. It is written only inside
                // runOnUiThread blocks.
                var progress = 0
                var lastFile: FileObject? = null
                runOnUiThread {
                    statusView.setProgress2(progress)
                    statusView.setPercent(progress)
                    statusView.setMax2(files2.size)
                }

                // The first lambda runs as each file starts. The second runs once with the overall
                // result.
                target.uploadToGoogleDrive(PeekingIterator<FileObject>(files2.iterator()), folderID, { file ->
                    // Start
                    runOnUiThread {
                        statusView.updateProgressStatusEta(progress,
                                ContextHolder.instance.getString(R.string.uploading_file, file.fileName),
                                ContextHolder.instance.getString(R.string.restore_files_progress, progress + 1, files2.size)
                        )
                        // The counter advances only when the file changes, so a retry of the same
                        // file does not count twice. For example, starts of A, A, B give progress
                        // 1, 1, 2. Each display uses the value before the increment.
                        if (lastFile != file) {
                            progress++
                            lastFile = file
                        }
                    }
                }, { success ->
                    // Finish
                    runOnUiThread {
                        // On abort or failure, no message is shown here. The status view is still
                        // removed and the run still ends.
                        if (success) {
                            Toast.makeText(ContextHolder.instance, ContextHolder.instance.getString(R.string.toast_text_restore_success_multiple_no_click, path),
                                Toast.LENGTH_LONG).show()
                        }
                        // The view is removed, isRestoring is cleared and onRestoreDone is called
                        // on every outcome.
                        target.progress.removeView(statusView.view)
                        target.isRestoring = false

                        target.onRestoreDone(target.context)
                    }
                })

            }
        }

        /**
         * Handles one file per call. hasNext is tested before the abort flag, so complete gets
         * true only when the iterator is exhausted and abortFlag2 is false.
         */
        fun uploadToDropbox(target: RestoreTarget, files: PeekingIterator<FileObject>, path: String,
                            start: ((FileObject) -> Unit), complete: ((Boolean) -> Unit)) {
            when {
                !files.hasNext() -> complete(!target.abortFlag2.get()) // all files uploaded
                target.abortFlag2.get() -> complete(false) // upload aborted
                else -> {
                    val fileObj = files.next()
                    // Each file is uploaded as path/fileName, reading from a stream opened through
                    // AppStorage's storageProvider, with contentSize given as the length.
                    upload(DropboxManager.getInstance(), "$path/${fileObj.fileName}") {
                        streamProvider = {
                            fileObj.openInputStream(AppStorage.instance.storageProvider)
                        }
                        lengthProvider = {
                            fileObj.contentSize
                        }
                        // onComplete only reports the file through start. The next recursive call
                        // comes from onCancel or from the dialog buttons.
                        onComplete = {
                            start(fileObj)
                        }
                        // The value this callback receives is turned into a message with
                        // GDriveSync.errorMessageRes and shown in a dialog with Retry, Abort and
                        // Skip.
                        onProgress = {
                            errorDialog {
                                title(R.string.error)
                                message(GDriveSync.errorMessageRes(it))

                                // Retry gives fileObj to withPeeked before recursing. Skip below
                                // recurses directly, so its next call takes files.next().
                                positiveListener(R.string.retry) {
                                    files.withPeeked(fileObj)
                                    target.uploadToDropbox(files, path, start, complete)
                                }
                                negativeListener(R.string.abort) {
                                    complete(false)
                                }
                                // Skip moves on to the next file. The skipped file still counts
                                // toward progress if start had already run for it.
                                neutralListener(R.string.skip) {
                                    target.uploadToDropbox(files, path, start, complete)
                                }
                            }.create().show()
                        }
                        // Continues with the next file from the same iterator.
                        onCancel = {
                            target.uploadToDropbox(files, path, start, complete)
                        }
                    }
                }
            }
        }

        /**
         * Used by startRestore. Unlike the Drive variant, it sets the maximum inside each start
         * callback, not once up front.
         */
        fun uploadToDropboxFolder(target: RestoreTarget, files: List<FileObject>?, path: String,
                                  statusView: ProgressStatusView) {
            files?.also {
                val files2 = files.toMutableList()
                var progress = 0
                var lastFile: FileObject? = null

                // The progress counting is the same as in uploadToDriveFolder. A retry of the same
                // file leaves progress unchanged.
                target.uploadToDropbox(PeekingIterator<FileObject>(files2.iterator()), path, { file ->
                    // Start
                    runOnUiThread {
                        statusView.setMax2(files2.size)
                        statusView.updateProgressStatusEta(progress,
                            ContextHolder.instance.getString(R.string.uploading_file, file.fileName),
                            ContextHolder.instance.getString(R.string.restore_files_progress, progress + 1, files2.size)
                        )
                        if (lastFile != file) {
                            progress++
                            lastFile = file
                        }
                    }
                }, { success ->
                    // Finish
                    runOnUiThread {
                        // This removes target.statusView2's view, not the statusView argument.
                        // startRestore passes the same object.
                        target.progress.removeView(target.statusView2.view)
                        if (success)
                            Toast.makeText(ContextHolder.instance, ContextHolder.instance.getString(R.string.toast_text_restore_success_multiple_no_click, path),
                                Toast.LENGTH_LONG).show()
                        target.isRestoring = false
                        target.onRestoreDone(target.context)
                    }
                })

            }
        }

        /**
         * upsert writes fileObj by fileName into folderID. Each file starts the next recursive
         * call, so files go up one after another.
         */
        fun uploadToGoogleDrive(target: RestoreTarget, files: PeekingIterator<FileObject>, folderID: String,
                                start: ((FileObject) -> Unit), complete: ((Boolean) -> Unit)) {
            when {
                // The exhausted iterator is tested first, so an abort set during the last file
                // still makes complete receive false.
                !files.hasNext() -> complete(!target.abortFlag2.get()) // all files uploaded
                target.abortFlag2.get() -> complete(false) // upload aborted
                else -> {
                    val fileObj: FileObject = files.next()
                    upsert(GDriveSync.getInstance(), fileObj.fileName, folderID) {
                        streamProvider = {
                            fileObj.openInputStream(AppStorage.instance.storageProvider)
                        }
                        // Reports the file to the caller's start callback, which drives the
                        // progress display.
                        onStart = {
                            start(fileObj)
                        }
                        // The next file is started from here, so the chain of calls advances as
                        // each file is handled.
                        onFileSelected = {
                            target.uploadToGoogleDrive(files, folderID, start, complete)
                        }
                        // Error codes become a message through GDriveSync.errorMessageRes. Abort
                        // ends the whole run with false, and the remaining files are not uploaded.
                        onError = { code ->
                            errorDialog {
                                title(R.string.error)
                                message(GDriveSync.errorMessageRes(code))

                                // Retry gives fileObj to withPeeked before recursing. Skip
                                // recurses directly and moves on with files.next().
                                positiveListener(R.string.retry) {
                                    files.withPeeked(fileObj)
                                    target.uploadToGoogleDrive(files, folderID, start, complete)
                                }
                                negativeListener(R.string.abort) {
                                    complete(false)
                                }
                                neutralListener(R.string.skip) {
                                    target.uploadToGoogleDrive(files, folderID, start, complete)
                                }
                            }.create().show()
                        }
                    }
                }
            }
        }

        fun onFilesSelectedDefault(target: RestoreTarget, files: List<FileObject>?) {
            TODO("You must override it to use!")
        }

        /**
         * Despite its name, this uploads to Google Drive. Null or empty input does nothing.
         */
        fun restoreFilesToDevice(target: RestoreTarget, files: List<FileObject>?) {
            files?.takeIf { it.isNotEmpty() }?.also {
                target.abortFlag2.set(false)
                target.isRestoring = true
                val statusView = target.statusView2

                runOnUiThread {
                    target.actionMode?.finish()

                    target.progress.addView(statusView.view)
                    statusView.updateProgressStatusResAndEta(-1, R.string.message_initializing,
                        ContextHolder.instance.getString(R.string.restore_files_progress, 1, files.size))
                }

                // The folder path is root/model/volume. For example, root "R", model "X/Y" and
                // dirName "sd" give "R/X Y/sd".
                val sb = StringBuilder(target.errorHandler.driveRootFolder())
                sb.append('/').append(Build.MODEL.replace("[\\\\//]".toRegex(), " "))
                    .append('/').append(target.volume.dirName)

                val folderName: String = sb.toString()
                // onFileSelected receives the folder and starts the upload into its id, which is
                // asserted non-null. The readable folderName goes along for the toast text.
                mkdir(GDriveSync.getInstance(), folderName) {
                    onFileSelected = { folder ->
                        target.uploadToDriveFolder(files, folder.id!!, folderName, target.statusView2)
                    }
                    // The error dialog offers only Retry and Abort, with no Skip, because no file
                    // has started yet.
                    onProgress = { code ->
                        errorDialog {
                            title(R.string.error)
                            message(GDriveSync.errorMessageRes(code))

                            // Retry runs the whole method again, including the flag reset and the
                            // UI setup.
                            positiveListener(R.string.retry) {
                                target.restoreFilesToDevice(files)
                            }
                            // Abort removes the status view and clears isRestoring but does not
                            // call onRestoreDone.
                            negativeListener(R.string.abort) {
                                target.progress.removeView(target.statusView2.view)
                                target.isRestoring = false
                            }
                        }.create().show()
                    }
                }
            }
        }

        /**
         * The shared entry point for Drive restores. Denial leaves no state changed.
         */
        fun requestAccountsThenRestore(target: RestoreTarget, files: List<FileObject>?) {
            target.permissions.requestPermissions(target.context, arrayOf(Manifest.permission.GET_ACCOUNTS), false) { allGranted ->
                when (allGranted) {
                    true -> target.restoreFilesToDevice(files)
                    false -> Unit
                }
            }
        }

        // Called when restore is done
        fun onRestoreDone(target: RestoreTarget, context: Context) {
            // The dialog needs both the remote config boolean show_review_dialog_after_restore and
            // a pending review from errorHandler.
            val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            if (firebaseRemoteConfig.getBoolean("show_review_dialog_after_restore") && target.errorHandler.isReviewPending()) {
                // The pending flag is cleared before the dialog is posted, so one pending review
                // gives at most one dialog.
                target.errorHandler.setReviewPending(false)
                InstanceFactory.post(Runnable {
                    // show popup
                    val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_rate_app, null, false)
                    // The dialog has an empty title and a "not now" button whose listener does
                    // nothing.
                    val dialog = DialogUtils.createDialogWithView("", view,
                        { _, _, _ ->
                        }, R.string.button_not_now)
                    // Because the dialog is not cancelable, only the button or a successful rating
                    // click closes it.
                    dialog.setCancelable(false)

                    val ratingBar = view.findViewById<ClickableRatingBar>(R.id.review_set_rating)!!
                    ratingBar.setOnClick {
                        // Dismiss follows startActivity inside the try. If no activity can handle
                        // the market URI, the exception is swallowed and the dialog stays open.
                        try {
                            context.startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=${context.packageName}")))
                            dialog.dismiss()
                        } catch (e: Exception) {
                        }

                        // track rating
                        target.dialogHelper.onProgress(ratingBar.rating)
                    }
                    // The rating is tracked after every click, whether or not the store opened.
                    dialog.show()
                })
            }
        }

        /**
         * Shows the same toasts on any thread. From the main thread they appear at once, and from
         * any other thread they are posted through runOnUiThread.
         */
        fun showRestoreToast(target: RestoreTarget, context: Context, success: Boolean, folder: File) {
            val destPath = folder.absolutePath!!
            if (Thread.currentThread() == InstanceFactory.getMainThread()) {
                if (success) {
                    // The bundle carries destPath under "dir". The button listener reads it back
                    // as its token and passes it to openFolder.
                    val bundle = Bundle()
                    bundle.putString("dir", destPath)

                    SuperActivityToast.create(context, 2)
                        .setOnButtonClickListener("brs-sv-1", bundle) { _, token ->
                            val dir = (token as Bundle).getString("dir")!!
                            target.openFolder(dir)
                        }
                        .setButtonText(context.getString(R.string.view))
                        .setText(context.getString(R.string.toast_text_restore_success_multiple))
                        .setDuration(3500)
                        .setFrame(2)
                        .show()
                } else {
                    // The failure toast has no button. It only shows the error text.
                    SuperActivityToast.create(context, 1)
                        .setText(context.getString(R.string.toast_text_restore_error_multiple))
                        .setDuration(3500)
                        .setFrame(2)
                        .show()
                }

            } else {
                // The same toasts as the main-thread branch, posted to the UI thread.
                runOnUiThread {
                    if (success) {
                        val bundle = Bundle()
                        bundle.putString("dir", destPath)

                        SuperActivityToast.create(context, 2)
                            .setOnButtonClickListener("brs-sv-1", bundle) { _, token ->
                                val dir = (token as Bundle).getString("dir")!!
                                target.openFolder(dir)
                            }
                            .setButtonText(context.getString(R.string.view))
                            .setText(context.getString(R.string.toast_text_restore_success_multiple))
                            .setDuration(3500)
                            .setFrame(2)
                            .show()
                    } else {
                        SuperActivityToast.create(context, 1)
                            .setText(context.getString(R.string.toast_text_restore_error_multiple))
                            .setDuration(3500)
                            .setFrame(2)
                            .show()
                    }
                }
            }
        }

        @RequiresApi(Build.VERSION_CODES.Q)
        fun showSafPrompt(target: RestoreTarget, context: Context, success: Boolean) {
            // Same threading rule as showRestoreToast. The toasts differ only in what the View
            // button does.
            if (Thread.currentThread() == InstanceFactory.getMainThread()) {
                if (success) {
                    val bundle = Bundle()
                    bundle.putString("dir", "dir")
                    SuperActivityToast.create(context, 2)
                        .setOnButtonClickListener("brs-sv-4", bundle) { _, _ ->
                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                            context.startActivity(Intent.createChooser(intent.setDataAndType(AppStorage.getDefaultSDCardPath(), "*/*"), null))
                        }
                        .setButtonText(context.getString(R.string.view))
                        .setText(context.getString(R.string.toast_text_restore_success_multiple))
                        .setDuration(3500)
                        .setFrame(2)
                        .show()
                } else {
                    SuperActivityToast.create(context, 1)
                        .setText(context.getString(R.string.toast_text_restore_error_multiple))
                        .setDuration(3500)
                        .setFrame(2)
                        .show()
                }

            } else {
                // The same toasts as the main-thread branch, posted to the UI thread.
                runOnUiThread {
                    if (success) {
                        val bundle = Bundle()
                        bundle.putString("dir", "dir")

                        SuperActivityToast.create(context, 2)
                            .setOnButtonClickListener("brs-sv-4", bundle) { _, _ ->
                                val intent = Intent(Intent.ACTION_GET_CONTENT)
                                context.startActivity(Intent.createChooser(intent.setDataAndType(AppStorage.getDefaultSDCardPath(), "*/*"), null))
                            }
                            .setButtonText(context.getString(R.string.view))
                            .setText(context.getString(R.string.toast_text_restore_success_multiple))
                            .setDuration(3500)
                            .setFrame(2)
                            .show()
                    } else {
                        SuperActivityToast.create(context, 1)
                            .setText(context.getString(R.string.toast_text_restore_error_multiple))
                            .setDuration(3500)
                            .setFrame(2)
                            .show()
                    }
                }
            }
        }
    }

}
