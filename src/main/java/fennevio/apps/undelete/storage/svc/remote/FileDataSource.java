/*
 * Serves a local file as a MediaDataSourceRt over a binder, reading bytes at requested positions
 * through native file calls and taking the size from java.io.File.
 */
package fennevio.apps.undelete.storage.svc.remote;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import tiny.lib.natives.FileNativeUtils;

public final class FileDataSource extends MediaDataSourceRt.Stub {

    private final File file;

    public FileDataSource(@NotNull File file) {
        this.file = file;
    }

    @Override
    public int readAt(long position, @NotNull byte[] buffer,
                      int offset, int size) {
        try {
            // Each call opens its own descriptor and closes it in finally, even when the seek or
            // read throws, so no descriptor stays open between calls.
            int fd = FileNativeUtils.open(file.getAbsolutePath(), 0);
            try {
                FileNativeUtils.lseek64(fd, position, 0);
                int count = FileNativeUtils.read(fd, buffer, offset, size);

                return count;
            } finally {
                FileNativeUtils.close(fd);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public long getSize() {
        return file.length();
    }

    /**
     * Empty because readAt holds no descriptor between calls.
     */
    @Override
    public void release() {
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
