/*
 * Serves a local File through the RemoteFile2 binder stub, answering path, existence and
 * readability queries directly from the File. Its openFile writes a byte copy of the file to a new
 * path, then changes that copy's owner to the uid and gid the caller supplied.
 */
package fennevio.apps.undelete.storage.svc.remote;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import kotlin.io.ByteStreamsKt;

import org.jetbrains.annotations.NotNull;

import tiny.lib.natives.NativeUtils;

public final class LocalFileStub extends RemoteFile2.RemoteFileStub {

    private final File file;

    public LocalFileStub(@NotNull File file) {
        this.file = file;
    }

    // Copies the file to newPath and hands the copy over to uid/gid.
    @Override
    public boolean openFile(@NotNull String newPath, int uid, int gid) {
        try {
            // The nested try-with-resources closes the output stream before the input stream, and
            // both close before chown runs; any failure in opening, copying or closing skips
            // chown.
            try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file), 8192)) {
                try (BufferedOutputStream fileOutOutputStream =
                             new BufferedOutputStream(new FileOutputStream(new File(newPath)), 8192)) {
                    ByteStreamsKt.copyTo(inputStream, fileOutOutputStream, 8192);
                    fileOutOutputStream.flush();
                }
            }
            NativeUtils.chownFile(newPath, uid, gid);
            return true;
        } catch (Throwable error) {
            // Errors are rethrown unchecked rather than turned into false, so this method only
            // ever returns true.
            throw sneakyThrow(error);
        }
    }

    @NotNull
    @Override
    public String getPath() {
        String absolutePath = file.getAbsolutePath();
        return absolutePath;
    }

    @Override
    public boolean canRead2() {
        return file.canRead();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
