/*
 * Picks a destination folder for restoring a file and passes its path to a caller-supplied
 * callback. restoreToResolvedPath derives a default folder from the file and volume and hands it
 * to restoreFile. On API levels above 29, restoreFile skips folder selection. Otherwise
 * chooseRestoreFolder requests storage permissions, then either reuses the folder remembered in
 * the settings from getErrorHandler or shows a folder chooser whose checkbox can store the pick.
 */
package fennevio.apps.undelete.ui.base

import android.Manifest
import android.os.Build
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt
import com.afollestad.materialdialogs.checkbox.isCheckPromptChecked
import com.afollestad.materialdialogs.files.folderChooser
import fennevio.apps.undelete.core.ui.R
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.StorageVolume
import fennevio.apps.undelete.util.AppSettings
import fennevio.apps.undelete.util.FileIndex
import fennevio.apps.undelete.util.PermissionRequests
import java.io.File

interface FileRestorer {

    fun getErrorHandler(): AppSettings

    fun restoreFile(activity: BaseActivity, file: FileObject?, volume: StorageVolume?, defaultPath: String,
                    restore: (String) -> Unit) {
        if (Build.VERSION.SDK_INT > 29) {
            // API 30+: no folder selection, restore gets an empty path
            restore("")
        } else
            chooseRestoreFolder(activity, file, volume, defaultPath, restore)
    }

    fun restoreToResolvedPath(activity: BaseActivity, file: FileObject?, volume: StorageVolume?, restore: (String) -> Unit) {
        // A null file ends here with no callback, whereas restoreFile alone would still call
        // restore("") on API 30+.
        if (file == null) return
        restoreFile(activity, file, volume, FileIndex.AppStorage.paths.resolvePath(file, volume), restore)
    }

    private fun chooseRestoreFolder(activity: BaseActivity, file: FileObject?, volume: StorageVolume?, defaultPath: String, restore: (String) -> Unit) {
        PermissionRequests.wrapWithPermissions(activity, permissions) { granted ->
            if (file == null || !granted)
                return@wrapWithPermissions

            // Reuse the remembered folder when it is still writable
            if (getErrorHandler().selectedFolder != null && file.storageSource.canPossiblyWrite(getErrorHandler().selectedFolder!!)) {
                // The check runs against this file's own storage source, so a remembered folder it
                // cannot write to leads to the chooser instead.
                return@wrapWithPermissions restore(getErrorHandler().selectedFolder!!)
            }

            MaterialDialog(activity).apply {
                folderChooser(
                    context,
                    File(defaultPath),
                    allowFolderCreation = true
                ) { dialog, folder ->
                    val f = FileIndex.AppStorage.paths.resolveFolderPath(folder.absolutePath)
                    // The checkbox is read only at selection time; if it is unchecked, any earlier
                    // remembered folder is left unchanged.
                    if (dialog.isCheckPromptChecked()) {
                        getErrorHandler().selectedFolder = f
                    }
                    restore(f)
                }
                // The listener is empty because the checked state is read in the chooser callback
                // above.
                checkBoxPrompt(R.string.remember_folder) { }
            }.show()
        }
    }

    companion object {
        private val permissions: Array<String> by lazy {
            // From API 29 only read access is requested; older levels also need the write
            // permission.
            if (Build.VERSION.SDK_INT >= 29) {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            } else {
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }
    }
}
