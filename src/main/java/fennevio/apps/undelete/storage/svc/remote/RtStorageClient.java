/*
 * Client side of a storage service that runs as root. Through the ServiceStub base class it
 * connects to the service, turns the service binder into a StorageService2 proxy, and forwards
 * volume listing, volume scans, file access, deletion and database opens to it. One shared
 * instance is built lazily by RtStorageClientFactory and returned by Companion.getInstance. Before
 * the base class starts the service process, startProcess tries to add a live SELinux allow rule
 * for this app's domain through a root shell; any failure there is logged and the start goes
 * ahead. stop closes the service when one is reachable and swallows errors.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.StorageVolume;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.root.CommandResult;
import app.root.RootSession;
import app.service.binder.Binder;

import tiny.lib.log.TinyLogger;
import tiny.lib.root.SELinuxRef;
import tiny.lib.root.ServiceStub;

public final class RtStorageClient extends ServiceStub<StorageService2> {

    @NotNull
    private static final kotlin.Lazy lazyInstance;

    @NotNull
    public static final Companion Companion;

    static {
        Companion = new Companion(null);
        // The lazy holder calls RtStorageClientFactory once, on the first getValue, so every
        // getInstance call shares one client.
        lazyInstance = kotlin.LazyKt.lazy(RtStorageClientFactory.INSTANCE);
    }

    public static final kotlin.Lazy getLazyInstance() {
        return RtStorageClient.lazyInstance;
    }

    @NotNull
    public final RemoteFileSystem analyze(@NotNull StorageVolume volume, boolean recovery, @NotNull String[] analyzers) {
        // Catches every failure, checked RemoteException included, and rethrows it unchanged but
        // unchecked, so callers see the service's own exception without declaring it.
        try {
            Intrinsics.checkNotNullParameter(volume, "volume");
            Intrinsics.checkNotNullParameter(analyzers, "analyzers");
            return this.getService().scanVolume(volume, recovery, analyzers);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void delete(@NotNull String path) throws RemoteException {
        Intrinsics.checkNotNullParameter(path, "path");
        this.getService().delete(path);
    }

    @NotNull
    public final RemoteFile getFile2(@NotNull String path) throws RemoteException {
        Intrinsics.checkNotNullParameter(path, "path");
        return this.getService().getFile(path);
    }

    @NotNull
    public final RemoteInputStream getInfo(@NotNull String path) throws RemoteException {
        Intrinsics.checkNotNullParameter(path, "path");
        return this.getService().openInputStream(path);
    }

    @NotNull
    public final DataSource getStatus(@NotNull String path) throws RemoteException {
        Intrinsics.checkNotNullParameter(path, "path");
        return this.getService().openDataSource(path);
    }

    @NotNull
    public final List<StorageVolume> getVolumes() {
        try {
            // Turns the service's array into a List; errors leave through rethrow, as in analyze.
            return kotlin.collections.ArraysKt.toList(this.getService().getVolumes());
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void stop() {
        try {
            // Calls close only when a service is already connected or fetchService returns one;
            // the outer catch also covers failures in these checks.
            if(this.isConnected() || this.fetchService() != null) {
                try {
                    this.getService().close();
                } catch (RemoteException e) {
                    // failures while stopping the service are ignored
                }
            }
        } catch (Throwable e) {
            // failures while stopping the service are ignored
        }
    }

    @Nullable
    public final RemoteDatabase openStorage(@Nullable String path) throws RemoteException {
        // A null path returns null without contacting the service.
        return path != null ? this.getService().openStorage(path) : null;
    }

    @Override
    protected int getRequiredVersion() {
        // The version this client reports to ServiceStub as required; the running service reports
        // its own through getVersion.
        return 1;
    }

    @Override
    public int getVersion(@Nullable StorageService2 service) {
        try {
            // Throws when no service is passed, and rethrow sends either that error or a binder
            // failure out unchecked.
            Intrinsics.checkNotNull(service);
            return service.getVersion();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @NotNull
    @Override
    protected Class<?> getServiceClass() {
        return RtStorageServiceRunner.class;
    }

    @NotNull
    @Override
    protected String getServiceName() {
        // Matches the name that RtStorageServiceRunner.getServiceName returns.
        return "undeleter.storage";
    }

    @NotNull
    @Override
    protected StorageService2 wrapBinder(@Nullable Binder binder) {
        Intrinsics.checkNotNull(binder);
        // asInterface returns the local object when the binder lives in this process and a
        // parcel-based proxy otherwise; the null check only matters for a null binder.
        RtStorageService service = RtStorageService.RtStorageServiceStub.asInterface(binder);
        Intrinsics.checkNotNull(service);
        return service;
    }

    @Override
    protected int startProcess() {
        try {
            int pid = android.os.Process.myPid();
            Object[] args = new Object[1];
            args[0] = Integer.valueOf(pid);
            // Reads this process's SELinux context. For a context such as u:r:untrusted_app:s0,
            // splitting on ':' gives four parts and getOrNull(list, 2) picks the domain,
            // untrusted_app. A null context, or one with fewer than three parts, leaves context
            // null and skips the policy step.
            String pidContext = SELinuxRef.getPidContext2(pid);
            args = new Object[1];
            args[0] = pidContext;
            List list = pidContext != null ? kotlin.text.StringsKt.split(pidContext, new String[]{":"}, false, 0) : null;
            String context = list != null ? (String) kotlin.collections.CollectionsKt.getOrNull(list, 2) : null;
            if(context != null) {
                // Opens a root shell, runs magiskpolicy to add a live rule that allows the domain
                // all access, then closes the shell; the command result is read but does not
                // change the flow.
                RootSession rootSession = RootSession.openRootShell();
                Intrinsics.checkNotNullExpressionValue(rootSession, "RootSession.create()");
                CommandResult result = rootSession.exec("magiskpolicy --live \'allow "
                                + context + " * * *\'");
                Intrinsics.checkNotNullExpressionValue(result, "session.exec(\"magiskpoli\u2026 'allow $context * * *'\")");
                rootSession.close();
                args = new Object[1];
                args[0] = Boolean.valueOf(result.isSuccess());
            }
        } catch (Throwable e) {
            // Any failure in the policy step, including not getting a root shell, is only logged.
            TinyLogger.error("RtStorageServiceStub", "Failed to apply policies", e);
        }

        // The base class start runs whether or not the policy step succeeded.
        return super.startProcess();
    }

    // Throws the given throwable unchecked, so callers need not declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {

        private Companion() {
            super();
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final RtStorageClient getInstance() {
            // Reading the lazy value creates the client on the first call and returns the same
            // object after that.
            kotlin.Lazy lazy = RtStorageClient.getLazyInstance();
            Companion companion = RtStorageClient.Companion;
            return (RtStorageClient) lazy.getValue();
        }
    }
}
