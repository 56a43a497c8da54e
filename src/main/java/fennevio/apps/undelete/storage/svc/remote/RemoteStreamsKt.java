/*
 * Turns a RemoteInputStream back into a java.io.InputStream so callers can use it like any local
 * stream. Each InputStream method is passed to the remote call of the same shape. A
 * RemoteException or any other failure is rethrown unchanged through sneakyThrow, even though the
 * overrides declare no checked exceptions.
 */
package fennevio.apps.undelete.storage.svc.remote;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteStreamsKt {
    @NotNull
    public static final InputStream asInputStream(@NotNull final RemoteInputStream $this$asInputStream) {
        // The anonymous stream keeps no state of its own. Mark, position and close state belong to
        // the RemoteInputStream, so each method is exactly one call on it.
        return new InputStream() {
            @Override
            public int available() {
                try {
                    return $this$asInputStream.available();
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void close() {
                // Closes the remote stream first, then the binder handle. If closeStream throws,
                // the binder close is skipped and the error reaches the caller.
                try {
                    $this$asInputStream.closeStream();
                    try {
                        // Failures while closing the binder are swallowed, so a stream that closed
                        // cleanly never reports an error from releasing the handle.
                        $this$asInputStream.asBinder().close();
                    } catch (Throwable ignored) {
                    }
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void mark(int readlimit) {
                try {
                    $this$asInputStream.mark(readlimit);
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public boolean markSupported() {
                try {
                    return $this$asInputStream.markSupported();
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public int read() {
                try {
                    return $this$asInputStream.read();
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void reset() {
                try {
                    $this$asInputStream.reset();
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public long skip(long byteCount) {
                try {
                    return $this$asInputStream.skip(byteCount);
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public int read(@Nullable byte[] buffer) {
                try {
                    return $this$asInputStream.read(buffer);
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public int read(@Nullable byte[] buffer, int offset, int byteCount) {
                try {
                    return $this$asInputStream.read(buffer, offset, byteCount);
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            // Rethrows a checked exception without declaring it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // Uses the same erasure trick as an instance helper: the Throwable escapes as it
                // is, and the RuntimeException return type only lets callers write throw.
                throw (T) thrown;
            }
        };
    }
}
