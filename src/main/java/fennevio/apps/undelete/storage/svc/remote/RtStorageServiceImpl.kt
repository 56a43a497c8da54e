/*
 * Serves storage calls behind the RtStorageService stub. Volume listing, scanning and database
 * opening are delegated to the wrapped IStorageService. File access, overwrite-then-delete and a
 * single mounted file system are handled here. copyFile and close share mountPoint and
 * mountedFileSystem, and an empty mountPoint means nothing is mounted. copyFile sets both after a
 * successful mount. close clears them, then unmounts the primary volume and calls
 * RtServiceRunner.exitProcess.
 */
package fennevio.apps.undelete.storage.svc.remote

import fennevio.apps.undelete.storage.StorageVolume
import fennevio.apps.undelete.storage.any.AnyFileSystem
import fennevio.apps.undelete.storage.svc.IStorageService
import java.io.File
import java.io.FileNotFoundException
import java.io.RandomAccessFile
import java.util.Random
import tiny.lib.root.RtServiceRunner

class RtStorageServiceImpl(private val service: IStorageService) : RtStorageService.RtStorageServiceStub() {

    private val TAG = "RtStorageServiceImpl"

    private var mountPoint = ""
    private var mountedFileSystem: AnyFileSystem? = null

    override fun getVersion() = 1
    override fun getVolumes() = service.volumes2.toTypedArray()
    override fun scanVolume(volume: StorageVolume, partial: Boolean, analyzers: Array<out String>) =
        RemoteFileSystemService(service.openFileSystem(volume, partial, analyzers.toList()))

    // Overwrites the file with zeros, then with a random byte (verified), then with zeros again before deleting it
    override fun delete(path: String) {

        val file = File(path)
        val rnd = Random()

        if (!file.exists())
            throw FileNotFoundException()

        val length = file.length()
        val buff = ByteArray(8192)

        buff.fill(0)

        RandomAccessFile(file, "rw").use {
            var written = 0L
            while (written < length) {
                // The last chunk is trimmed to the remaining length, so the file never grows.
                // written still advances by a full 8192, which only serves to end the loop.
                it.write(buff, 0, 8192.coerceAtMost((length - written).toInt()))
                written += 8192
            }
            // Syncing after the pass pushes this pattern to storage before the next pass starts.
            it.fd.sync()
        }

        // One random byte in 0..255 is chosen per call and used for the whole second pass.
        val rbyte = (rnd.nextInt(256) and 0xFF).toByte()

        buff.fill(rbyte)

        RandomAccessFile(file, "rw").use {
            var written = 0L
            while (written < length) {
                it.write(buff, 0, 8192.coerceAtMost((length - written).toInt()))
                written += 8192
            }
            it.fd.sync()
        }

        // Any byte that differs from the random byte throws VerifyError, which leaves the file in
        // place without the final zero pass.
        file.inputStream().use {
            var read = it.read(buff)
            if (buff.any { b -> b != rbyte })
                throw VerifyError()

            while (read > 0) {
                read = it.read(buff)
                if (buff.any { b -> b != rbyte })
                    throw VerifyError()
            }
        }

        buff.fill(0)

        RandomAccessFile(file, "rw").use {
            var written = 0L
            while (written < length) {
                it.write(buff, 0, 8192.coerceAtMost((length - written).toInt()))
                written += 8192
            }
            it.fd.sync()
        }

        // A failed delete is reported as a SecurityException, and this happens only after all
        // three passes.
        if (!file.delete())
            throw SecurityException("Can't delete this file!")
    }

    override fun getFile(path: String) = LocalFileStub(File(path))

    override fun openInputStream(path: String) =
        LocalInputStream(File(path).inputStream().buffered(16384))

    override fun openStorage(file: String) =
        DatabaseFileService(service.openDatabase(file))

    override fun openDataSource(path: String) =
        FileDataSource(File(path))

    override fun copyFile(fs: String, mountPoint: String, version: Int, fsType: Int, keys: Int): Boolean {
        // Only mounts when nothing is mounted yet
        if (this.mountPoint.isEmpty()) {
            val anyFs = AnyFileSystem(version, fsType)
            // A nonzero result from mount means failure; the state stays unmounted, so a later
            // call can try again.
            if (anyFs.mount(fs, mountPoint) != 0)
                return false
            this.mountPoint = mountPoint
            mountedFileSystem = anyFs
            return true
        }

        // When something is already mounted, the arguments are ignored and the call still returns
        // true.
        return true
    }

    override fun close() {
        if (mountPoint.isNotEmpty()) {
            AnyFileSystem.unMount(mountPoint)
            mountPoint = ""
            mountedFileSystem = null
        }

        service.unmountPrimary()

        RtServiceRunner.exitProcess()
    }
}
