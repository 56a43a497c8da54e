/*
 * Exposes a plain InputStream through the InputStreamRt.Stub base. It gives one override per call,
 * shaped like those in RemoteInputStream, and each passes straight through to the wrapped stream.
 * Checked IOExceptions from the stream are rethrown unchanged by sneakyThrow, because the
 * overrides declare none.
 */
package fennevio.apps.undelete.storage.svc.remote;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocalInputStream extends InputStreamRt.Stub {

    /**
     * The wrapped stream holds all position, mark and close state, so calls act on it in the order
     * they arrive.
     */
    private final InputStream stream;

    public LocalInputStream(@NotNull InputStream stream) {
        this.stream = stream;
    }

    /**
     * mark and markSupported need no try block, because InputStream declares no checked exception
     * for them.
     */
    @Override
    public void mark(int markLimit) {
        stream.mark(markLimit);
    }

    @Override
    public int available() {
        try {
            return stream.available();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void closeStream() {
        try {
            stream.close();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public int read() {
        try {
            return stream.read();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void reset() {
        try {
            stream.reset();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public long skip(long byteCount) {
        try {
            return stream.skip(byteCount);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read(@Nullable byte[] buffer) {
        try {
            return stream.read(buffer);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public int read(@Nullable byte[] buffer, int offset, int byteCount) {
        try {
            return stream.read(buffer, offset, byteCount);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so the original Throwable is thrown as it is.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e), so the
        // compiler sees that branch end.
        throw (T) thrown;
    }
}
