/*
 * Exposes recovered files from the current app storage index to other apps as read-only content.
 * The second-to-last path segment of a URI selects an index entry. query reports the entry's name
 * and size, getType reports its guessed MIME type, and openFile hands out a descriptor for it.
 * When the file cannot be read in place, its content is copied to a temporary file, which is
 * deleted after the receiving side closes the descriptor. Insert, delete and update always throw.
 */
package fennevio.apps.undelete.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import app.init.BaseApplication
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.util.FileIndex
import tiny.lib.kt.actions.logDebugSelf
import tiny.lib.kt.actions.logErrorSelf
import tiny.lib.misc.utils.ExExecutor
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale

abstract class BaseFileObjectContentProvider : ContentProvider() {

    companion object {
        /**
         * Runs on the main looper when the descriptor closes, and submits the deletion to
         * ExExecutor whether or not the close reported an IOException.
         */
        private class FileDeleteOnCloseListener(private val file: File) : ParcelFileDescriptor.OnCloseListener {
            override fun onClose(e: IOException?) {
                ExExecutor.submit { file.delete() }
            }
        }

        fun getFileObject(uri: Uri): FileObject? {
            uri.pathSegments?.let {
                if (it.size > 1) {
                    val fi = it[it.size - 2].toInt()
                    logDebugSelf("Trying to get file with index $fi")

                    if (FileIndex.AppStorage.current().files.size > fi) {
                        try {
                            FileIndex.AppStorage.current().getFileAt(fi).let { fe ->
                                logDebugSelf("Found file ${fe?.fileName} for uri $uri")
                                return fe
                            }
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }

            logErrorSelf("File not found for uri '$uri'!")
            return null
        }

        @Throws(FileNotFoundException::class)
        fun openFileDescriptor(context: Context, file: FileObject): ParcelFileDescriptor {
            // The extension is lowercased only for the on-disk path; the temporary copy below
            // keeps its original case.
            val ext = file.fileType.extension.lowercase(Locale.ROOT)

            File(file.buildPath(ext)).let {
                if (!it.exists() || !it.canRead()) {
                    // The file is not readable in place, so a temporary copy is shared and deleted once closed
                    val cacheDir = File(context.filesDir, "temp/share")
                    // The cache directory is created inside the stream's use block, so it exists
                    // before createTempFile needs it.
                    return file.openInputStream(FileIndex.AppStorage.current().storageProvider).use { fin ->
                        cacheDir.mkdirs()
                        val cacheFile = File.createTempFile("shared", ".${file.fileType.extension}", cacheDir)
                        cacheFile.outputStream().use {
                            fin.copyTo(it)
                            it.flush()
                        }

                        // The descriptor is opened only after the copy is flushed and its stream
                        // closed, so the reader sees the full content.
                        ParcelFileDescriptor.open(
                            cacheFile,
                            ParcelFileDescriptor.MODE_READ_ONLY,
                            Handler(Looper.getMainLooper()),
                            FileDeleteOnCloseListener(cacheFile)
                        )
                    }
                } else
                    return ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY)
            }
        }
    }

    override fun onCreate(): Boolean {
        // Providers are created before Application.onCreate runs, so the application is
        // initialized here before anything else.
        BaseApplication.init(context!!)

        logDebugSelf("created")

        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        logDebugSelf("open file request: $uri. mode: $mode")

        getFileObject(uri)?.let {
            // The requested mode is ignored, and both branches of openFileDescriptor return a
            // read-only descriptor.
            return openFileDescriptor(context!!, it)
        }

        return null
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        var fields = projection

        if (fields == null)
            // Without a projection, the single row carries the display name and the size.
            fields = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)

        val mc = MatrixCursor(fields, 1)
        val builder = mc.newRow()

        logDebugSelf("query: uri = $uri, projection = $projection, selection = $selection")

        val obj = getFileObject(uri)

        for (field in fields) {
            when (field) {
                // The name comes from the URI's last segment, not from the file object, so it is
                // filled even when no file is found. In that case the size falls back to 0.
                OpenableColumns.DISPLAY_NAME -> builder.add(uri.lastPathSegment)
                OpenableColumns.SIZE -> builder.add(obj?.contentSize ?: 0L)
            }
        }

        return mc
    }

    /**
     * An unresolved URI yields an empty string rather than null.
     */
    override fun getType(uri: Uri): String = getFileObject(uri)?.guessMimeType() ?: ""
}
