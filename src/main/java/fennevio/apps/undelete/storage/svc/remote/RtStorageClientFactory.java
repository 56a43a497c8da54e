/*
 * Supplies RtStorageClient's lazy holder: each invoke builds a new RtStorageClient, and the lazy
 * holder calls it once to make the shared instance.
 */
package fennevio.apps.undelete.storage.svc.remote;

import org.jetbrains.annotations.NotNull;

final class RtStorageClientFactory extends kotlin.jvm.internal.Lambda<RtStorageClient> implements kotlin.jvm.functions.Function0<RtStorageClient> {
    public static final RtStorageClientFactory INSTANCE;

    static {
        INSTANCE = new RtStorageClientFactory();
    }

    RtStorageClientFactory() {
        super(0);
    }

    @Override
    @NotNull
    public final RtStorageClient invoke() {
        return new RtStorageClient();
    }
}
