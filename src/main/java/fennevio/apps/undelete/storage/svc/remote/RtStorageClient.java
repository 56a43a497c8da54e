package fennevio.apps.undelete.storage.svc.remote;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.StorageVolume;

import java.util.List;

import kotlin.jvm.internal.m_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.root.CommandResult;
import app.root.RootSession;
import app.service.ipc.IBinder;

import tiny.lib.log.TinyLogger;
import tiny.lib.root.SELinuxRef;
import tiny.lib.root.ServiceStub;

public final class RtStorageClient extends ServiceStub<StorageService2> {

    @NotNull
    private static final kotlin.f_2 lazyInstance;

    @NotNull
    public static final Companion Companion;

    static {
        Companion = new Companion(null);
        lazyInstance = kotlin.h_2.a(RtStorageClientFactory.INSTANCE);
    }

    public static final kotlin.f_2 getLazyInstance() {
        return RtStorageClient.lazyInstance;
    }

    @NotNull
    public final RemoteFileSystem analyze(@NotNull StorageVolume volume, boolean recovery, @NotNull String[] analyzers) {
        try {
            m_2.c(volume, "volume");
            m_2.c(analyzers, "analyzers");
            return this.getService().scanVolume(volume, recovery, analyzers);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void delete(@NotNull String path) throws RemoteException {
        m_2.c(path, "path");
        this.getService().delete(path);
    }

    @NotNull
    public final RemoteFileStub getFile2(@NotNull String path) throws RemoteException {
        m_2.c(path, "path");
        return this.getService().getFile(path);
    }

    @NotNull
    public final RemoteInputStream getInfo(@NotNull String path) throws RemoteException {
        m_2.c(path, "path");
        return this.getService().openInputStream(path);
    }

    @NotNull
    public final DataSource getStatus(@NotNull String path) throws RemoteException {
        m_2.c(path, "path");
        return this.getService().openDataSource(path);
    }

    @NotNull
    public final List<StorageVolume> getVolumes() {
        try {
            return kotlin.collections.d_2.g(this.getService().getVolumes());
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void stop() {
        try {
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
        return path != null ? this.getService().openStorage(path) : null;
    }

    @Override
    protected int getRequiredVersion() {
        return 1;
    }

    @Override
    public int getVersion(@Nullable StorageService2 service) {
        try {
            m_2.a(service);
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
        return "undeleter.storage";
    }

    @NotNull
    @Override
    protected StorageService2 wrapBinder(@Nullable IBinder binder) {
        m_2.a(binder);
        RtStorageService service = RtStorageService.RtStorageServiceStub.asInterface(binder);
        m_2.a(service);
        return service;
    }

    @Override
    protected int startProcess() {
        try {
            int pid = android.os.Process.myPid();
            Object[] args = new Object[1];
            args[0] = Integer.valueOf(pid);
            String pidContext = SELinuxRef.getPidContext2(pid);
            args = new Object[1];
            args[0] = pidContext;
            List list = pidContext != null ? kotlin.j0.i_2.a(pidContext, new String[]{":"}, false, 0, 6, null) : null;
            String context = list != null ? (String) kotlin.collections.j_2.a(list, 2) : null;
            if(context != null) {
                RootSession rootSession = RootSession.create();
                m_2.b(rootSession, "RootSession.create()");
                CommandResult result = rootSession.exec("magiskpolicy --live \'allow "
                                + context + " * * *\'");
                m_2.b(result, "session.exec(\"magiskpoli\u2026 'allow $context * * *'\")");
                rootSession.close();
                args = new Object[1];
                args[0] = Boolean.valueOf(result.isSuccess());
            }
        } catch (Throwable e) {
            TinyLogger.error("RtStorageServiceStub", "Failed to apply policies", e);
        }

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

        public Companion(kotlin.jvm.internal.i_2 marker) {
            this();
        }

        @NotNull
        public final RtStorageClient getInstance() {
            kotlin.f_2 lazy = RtStorageClient.getLazyInstance();
            Companion companion = RtStorageClient.Companion;
            return (RtStorageClient) lazy.getValue();
        }
    }
}
