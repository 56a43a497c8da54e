/*
 * Top-level Kotlin functions that forward to DriveFolderUtils, UploadHelper and
 * PermissionRequests, so callers set up each transfer's callbacks in a receiver lambda. JvmName
 * makes Java see them as static methods of a Transfers class.
 */
@file:JvmName("Transfers")

package fennevio.apps.undelete.util

import android.content.Context
import com.tbruyelle.rxpermissions2.RxPermissions
import tiny.lib.sync.DropboxManager
import tiny.lib.sync.GDriveSync

// Kotlin forms of the Drive, Dropbox and permission helpers.

fun mkdir(sync: GDriveSync, folderName: String, parentId: String? = null, block: DriveTransferCallbacks.() -> Unit) =
    DriveFolderUtils.mkdir(sync, folderName, parentId, block)

fun upsert(sync: GDriveSync, fileName: String, parentId: String?, block: DriveStreamCallbacks.() -> Unit) =
    DriveFolderUtils.upsert(sync, fileName, parentId, block)

fun upload(dropbox: DropboxManager, path: String, block: StreamUploadCallbacks.() -> Unit) =
    UploadHelper.upload(dropbox, path, block)

/**
 * As an extension, the RxPermissions receiver is passed on as the first argument.
 */
fun RxPermissions.requestPermissions(context: Context, permissions: Array<String>, showCancel: Boolean = true, closure: (Boolean) -> Unit) =
    PermissionRequests.requestPermissions(this, context, permissions, showCancel, closure)

/**
 * This is the same call as requestPermissions at its default, with the cancel option always shown.
 */
fun RxPermissions.requestAll(context: Context, permissions: Array<String>, closure: (Boolean) -> Unit) =
    PermissionRequests.requestPermissions(this, context, permissions, true, closure)
