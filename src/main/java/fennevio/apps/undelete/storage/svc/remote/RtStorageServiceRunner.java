/*
 * Entry point of the root service process. onMain sets up logging, loads the native libraries, and
 * then hands control to RtServiceRunner. The other overrides give the base class the service name,
 * a way to build RtStorageSystemService, a wrapper that turns a binder into StorageService2, a
 * version query, and a way to close the service.
 */
package fennevio.apps.undelete.storage.svc.remote;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.service.binder.Binder;

import kotlin.jvm.internal.Intrinsics;

import tiny.lib.log.TinyLogger;
import tiny.lib.root.RtServiceRunner;
import tiny.lib.root.RtSystemService;

public final class RtStorageServiceRunner extends RtServiceRunner<StorageService2> {

    @Override
    public boolean onMain(@Nullable String[] args) {
        String tag;
        try {
            TinyLogger.tag = "Undeleter";
            TinyLogger.setLevel(20);

            tag = TinyLogger.tag;

            // Loads the libraries one at a time in this order before the base class runs. If a
            // load fails, it throws, the error is logged, and onMain returns false without calling
            // super.onMain.
            this.loadLibrary("ext2_uuid_c");
            this.loadLibrary("ext2_blkid_c");
            this.loadLibrary("ext2_e2p_c");
            this.loadLibrary("ext2_com_err_c");
            this.loadLibrary("ext2fs_c");
            this.loadLibrary("diskio");

            return super.onMain(args);
        } catch (Throwable e) {
            TinyLogger.error("RtStorageServiceRunner", "onMain()", e);
            return false;
        }
    }

    @Override
    protected void stopService(@Nullable StorageService2 service) {
        try {
            Intrinsics.checkNotNull(service);
            service.close();
        } catch (Exception e) {
            TinyLogger.error("RtStorageServiceRunner", "quit()", e);
        }
    }

    @Override
    protected int getVersion(@Nullable StorageService2 service) {
        try {
            Intrinsics.checkNotNull(service);
            return service.getVersion();
        } catch (Exception e) {
            // Reports version 0 when the service is null or the call fails.
            return 0;
        }
    }

    @NotNull
    @Override
    protected RtSystemService createService(@Nullable Context context, int i) {
        return new RtStorageSystemService(context, this.getPackageContext(), i);
    }

    @NotNull
    @Override
    protected StorageService2 wrapBinder(@Nullable Binder binder) {
        Intrinsics.checkNotNull(binder);
        RtStorageService service = RtStorageService.RtStorageServiceStub.asInterface(binder);
        Intrinsics.checkNotNull(service);
        return service;
    }

    @NotNull
    @Override
    protected String getServiceName() {
        return "undeleter.storage";
    }
}
