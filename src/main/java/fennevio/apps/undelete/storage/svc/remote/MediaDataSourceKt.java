/*
 * Wraps a DataSource in an android.media.MediaDataSource so platform media classes can read from
 * it. Size and read calls are forwarded, and any failure is rethrown unchecked because
 * MediaDataSource methods can't declare RemoteException.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.media.MediaDataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaDataSourceKt {

    @NotNull
    public static final MediaDataSource asMediaDataSource(@NotNull final DataSource dataSource) {
        return new MediaDataSource() {

            @Override
            public void close() {
                try {
                    // Closes the binder returned by asBinder; any failure is ignored so close
                    // never throws.
                    dataSource.asBinder().close();
                } catch (Throwable ignored) {
                }
            }

            @Override
            public long getSize() {
                try {
                    return dataSource.getSize();
                } catch (Throwable e) {
                    // sneakyThrow never returns; the throw keyword only tells the compiler that
                    // this branch ends.
                    throw sneakyThrow(e);
                }
            }

            @Override
            public int readAt(long position, @Nullable byte[] buffer, int offset, int size) {
                try {
                    if (buffer != null) {
                        return dataSource.readAt(position, buffer, offset, size);
                    }
                    // A null buffer yields 0 without a remote call.
                    return 0;
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            // rethrows a checked exception without declaring it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        };
    }
}
