/*
 * Activity that hosts the image scan screen and exposes one fixed StorageVolume, built from the
 * external storage directory, to the restore code. onCreate builds the progress status view, then
 * asks for storage read permission and shows ImageScanFragment only if it is granted. Restore,
 * export, upload and folder actions are forwarded to RestoreTarget.RestoreActions or the
 * FileRestorer default, with this activity as host. Three entry points (requestRestoreToDrive,
 * reviewFiles, scanFiles) first pass through the purchase dialog, which offers an ad reward run
 * through runWithAd unless the user is ad-free. The busy flag, the restoring flag and both
 * progress views are shared state read by that delegated code.
 */
package fennevio.apps.undelete.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;

import com.tbruyelle.rxpermissions2.RxPermissions;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.ui.base.BaseActivity;
import fennevio.apps.undelete.ui.base.FileRestorer;
import fennevio.apps.undelete.ui.base.JobActivity;
import fennevio.apps.undelete.ui.base.JobFragment;
import fennevio.apps.undelete.ui.base.ProgressStatusView;
import fennevio.apps.undelete.ui.base.PurchaseGate;
import fennevio.apps.undelete.ui.base.RestoreHost;
import fennevio.apps.undelete.ui.base.RestoreTarget;
import fennevio.apps.undelete.ui.fragments.images.ImageScanFragment;
import fennevio.apps.undelete.ui.widgets.GrowingLayout;
import fennevio.apps.undelete.util.FileIndex;
import fennevio.apps.undelete.util.PeekingIterator;
import fennevio.apps.undelete.util.PermissionRequests;
import fennevio.apps.undelete.util.TransferListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadOnlyProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import app.init.annotations.ContentLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.app.ViewBindings;

@ContentLayout("R.layout.activity_image_restore")
public final class ImageScanActivity extends JobActivity implements RestoreTarget, FileRestorer, PurchaseGate {

    /**
     * Property metadata handed to the view and progress delegates: index 0 is progress and index 1
     * is restoreProgress, filled in the static block, so the getters and setter must use these
     * same indices.
     */
    private final static KProperty[] $$delegatedProperties;

    /**
     * Backs getProgress: the GrowingLayout that onCreate inflates the scan progress view against.
     */
    private final ReadOnlyProperty progressDelegate = ViewBindings.bindView(this, null, 1, null);
    /**
     * Kotlin notNull delegate assigned in the constructor; reading getStatusView2 before
     * setRestoreProgress runs throws IllegalStateException, which is why onCreate sets it before
     * anything else can ask for it.
     */
    private final ReadWriteProperty restoreProgressDelegate;

    /**
     * Starts false and is handed out as the abort flag through getAbortFlag2, so code reading that
     * flag shares this one instance.
     */
    @NotNull
    private final AtomicBoolean busy;

    /**
     * Resolved from the app registry through UtilFactory on the first getDialogHelper call;
     * onCreate makes that call, so resolution happens during creation.
     */
    @NotNull
    private final Lazy utils;

    /**
     * Created on first getPermissions call; onCreate builds its own separate RxPermissions for the
     * storage request.
     */
    @NotNull private final Lazy rxPermissions;

    @Override
    @NotNull
    public StorageVolume getVolume() {
        return volume;
    }

    @Override
    @NotNull public AtomicBoolean getAbortFlag2() {
        return busy;
    }

    @Override
    public void onBackPressed() {
        // Back proceeds only when the abort dialog helper returns true; otherwise the press is
        // consumed here.
        if (isBackAllowed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedState) {
        super.onCreate(savedState);

        final ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // attachToRoot is false, so the inflated view is parented for layout parameters only and
        // not added to the progress container here.
        final View view = getLayoutInflater().inflate(R.layout.progress_scan_progress, this.getProgress(), false);
        Intrinsics.checkNotNull(view);

        // Must come before the fragment is shown, since restoreProgress has no value until this
        // call.
        this.setRestoreProgress(new ProgressStatusView(view, null, 2, null));
        this.getDialogHelper().onStart();
        // The permission result decides the screen: denied finishes the activity, granted attaches
        // ImageScanFragment.
        PermissionRequests.requestPermissions(new RxPermissions(this), this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, false, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean granted) {
                if(!granted)
                    ImageScanActivity.this.finish();
                else {
                    ImageScanActivity.showFragment(ImageScanActivity.this, new ImageScanFragment());
                }

                return Unit.INSTANCE;
            }
        });

    }

    /**
     * Sets the notNull delegate at index 1 of the property table; getStatusView2 reads the same
     * slot.
     */
    public void setRestoreProgress(@NotNull ProgressStatusView progress) {
        this.restoreProgressDelegate.setValue(this, $$delegatedProperties[1], progress);
    }

    @Override
    @NotNull public GrowingLayout getProgress() { return (GrowingLayout)progressDelegate.getValue(this, $$delegatedProperties[0]); }
    @Override
    @NotNull public TransferListener getDialogHelper() { return (TransferListener)utils.getValue(); }
    @Override
    @NotNull public ProgressStatusView getStatusView2() { return (ProgressStatusView)restoreProgressDelegate.getValue(this, $$delegatedProperties[1]); }
    @Override
    @NotNull public RxPermissions getPermissions() { return (RxPermissions)rxPermissions.getValue(); }
    @Override
    @NotNull public Context getContext() { return this; }

    @Override
    @Nullable public ActionMode getActionMode() { return getCurrentActionMode(); }

    /**
     * Delegates entirely to the abort dialog helper, whose boolean result gates both back and Up
     * navigation.
     */
    public boolean isBackAllowed() {
        return RestoreHost.AbortHelper.showAbortDialog(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed so the abort dialog check applies; if that throws, finish
        // is tried instead, errors from finish are swallowed, and true is always returned.
        try {
            this.onBackPressed();
        } catch (Throwable backError) {
            try {
                this.finish();
            } catch (Throwable finishError) {
            }
        }
        return true;
    }

    @Override
    public void requestRestoreToDrive(@Nullable final List<? extends FileObject> files) {
        // Runs only after the purchase or reward path succeeds, and does nothing when files is
        // null. The default target is the external storage path plus "/Undeleter", e.g.
        // "/storage/emulated/0/Undeleter", or "/mnt/sdcard/Undeleter" when no directory is
        // reported. restoreFile receives only the first file (null for an empty list), and its
        // callback exports the whole list to the path FileIndex resolves.
        Function0<Unit> onPurchased = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (files != null) {
                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                    String absolutePath = externalStorageDirectory != null ? externalStorageDirectory.getAbsolutePath() : null;
                    if (absolutePath == null) {
                        absolutePath = "/mnt/sdcard";
                    }

                    final String restoredPath = absolutePath + "/Undeleter";
                    ImageScanActivity.this.restoreFile(ImageScanActivity.this, CollectionsKt.firstOrNull(files), ImageScanActivity.this.getVolume(), restoredPath, new Function1<String, Unit>() {
                        @Override
                        public Unit invoke(@NotNull String exportPath) {
                            ImageScanActivity.this.exportFiles(ImageScanActivity.this, new File(FileIndex.instance.resolvePath(exportPath)), files);
                            return Unit.INSTANCE;
                        }
                    });
                }
                return Unit.INSTANCE;
            }
        };
        // mask 62: the second to sixth arguments take their defaults
        PurchaseGate.PurchaseGateHelper.showPurchaseDialogWithDefaults(this, this, false, 0, 0, 0, 0, new Function1<Function0<Unit>, Unit>() {
            @Override
            public Unit invoke(Function0<Unit> callback) {
                ImageScanActivity.this.runWithAd(callback);
                return Unit.INSTANCE;
            }
        }, true, !getErrorHandler().isAdFree(), onPurchased, 62, null);
    }

    @SuppressLint({"StringFormatMatches"})
    public void exportFiles(@NotNull Context context, @NotNull File outPath, @Nullable List<? extends FileObject> files) {
        RestoreTarget.RestoreActions.INSTANCE.restoreToLocal(this, context, outPath, files);
    }

    @Override
    public void onRestoreDone(@NotNull Context context) {
        RestoreTarget.RestoreActions.INSTANCE.onRestoreDone(this, context);
    }

    @Override
    @RequiresApi(
            api = 29
    )
    public void showSafPrompt(@NotNull Context context, boolean droppedPermission) {
        RestoreTarget.RestoreActions.INSTANCE.showSafPrompt(this, context, droppedPermission);
    }

    @Override
    public void showRestoreToast(@NotNull Context context, boolean success, @NotNull File outPath) {
        RestoreTarget.RestoreActions.INSTANCE.showRestoreToast(this, context, success, outPath);
    }

    @Override
    public void onFilesSelected(@Nullable List<? extends FileObject> files) {
        // The image scan's "upload to Dropbox" ends here.
        startRestore(files);
    }

    @Override
    public void restoreFilesToDevice(@Nullable List<? extends FileObject> files) {
        // Each of the methods from here to uploadToDropboxFolder passes this activity as host and
        // forwards its arguments unchanged to the matching RestoreActions method.
        RestoreTarget.RestoreActions.INSTANCE.restoreFilesToDevice(this, files);
    }

    @Override
    public void uploadToGoogleDrive(@NotNull PeekingIterator<FileObject> files, @NotNull String folderId, @NotNull Function1<? super FileObject, Unit> start, @NotNull Function1<? super Boolean, Unit> end) {
        RestoreTarget.RestoreActions.INSTANCE.uploadToGoogleDrive(this, files, folderId, start, end);
    }

    @Override
    @SuppressLint({"StringFormatMatches"})
    public void uploadToDriveFolder(@Nullable List<? extends FileObject> files, @NotNull String destFolderId, @NotNull String dest, @NotNull ProgressStatusView progress) {
        RestoreTarget.RestoreActions.INSTANCE.uploadToDriveFolder(this, files, destFolderId, dest, progress);
    }

    @Override
    public void uploadToDropbox(@NotNull PeekingIterator<FileObject> source, @NotNull String path, @NotNull Function1<? super FileObject, Unit> start, @NotNull Function1<? super Boolean, Unit> end) {
        RestoreTarget.RestoreActions.INSTANCE.uploadToDropbox(this, source, path, start, end);
    }

    @Override
    public void uploadToDropboxFolder(@Nullable List<? extends FileObject> files, @NotNull String dest, @NotNull ProgressStatusView progress) {
        RestoreTarget.RestoreActions.INSTANCE.uploadToDropboxFolder(this, files, dest, progress);
    }

    @Override
    public void startRestore(@Nullable List<? extends FileObject> stage) {
        // Starts the shared restore flow for the given selection; onFilesSelected leads here.
        RestoreTarget.RestoreActions.INSTANCE.startRestore(this, stage);
    }

    @Override
    public void openFolder(@NotNull String path) {
        // Opens the folder browser at path, using this activity as the starting context.
        this.getContext().startActivity(FSListActivity.Companion.intentFor(path));
    }

    /**
     * Backs isRestoring and setRestoring; it starts false and only setRestoring changes it.
     */
    private boolean purchased;

    @Override
    public boolean isRestoring() { return this.purchased; }

    /**
     * Assigned once in the constructor and returned by getVolume.
     */
    @NotNull private StorageVolume volume;

    @Override
    public void setRestoring(boolean restoring) {
        this.purchased = restoring;
    }

    public void restoreFromDropbox(@Nullable List<? extends FileObject> list) {
        // Goes through account selection before restoring the list.
        RestoreTarget.RestoreActions.INSTANCE.requestAccountsThenRestore(this, list);
    }

    /**
     * Same purchase gate as requestRestoreToDrive; the reward option is offered only when not
     * ad-free, and a successful purchase or reward passes the list to onFilesSelected.
     */
    public final void reviewFiles(@Nullable final List<? extends FileObject> list) {
        boolean active = !getErrorHandler().isAdFree();
        Function0<Unit> onPurchased = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                ImageScanActivity.this.onFilesSelected(list);
                return Unit.INSTANCE;
            }
        };
        PurchaseGate.PurchaseGateHelper.showPurchaseDialogWithDefaults(this, this, false, 0, 0, 0, 0, new Function1<Function0<Unit>, Unit>() {
            @Override
            public Unit invoke(Function0<Unit> callback) {
                ImageScanActivity.this.runWithAd(callback);
                return Unit.INSTANCE;
            }
        }, true, active, onPurchased, 62, null);
    }

    /**
     * Same purchase gate as reviewFiles, but success routes the list to restoreFromDropbox, which
     * asks for accounts first.
     */
    public final void scanFiles(@Nullable final List<? extends FileObject> list) {
        boolean active = !getErrorHandler().isAdFree();
        Function0<Unit> onPurchased = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                ImageScanActivity.this.restoreFromDropbox(list);
                return Unit.INSTANCE;
            }
        };
        PurchaseGate.PurchaseGateHelper.showPurchaseDialogWithDefaults(this, this, false, 0, 0, 0, 0, new Function1<Function0<Unit>, Unit>() {
            @Override
            public Unit invoke(Function0<Unit> callback) {
                ImageScanActivity.this.runWithAd(callback);
                return Unit.INSTANCE;
            }
        }, true, active, onPurchased, 62, null);
    }

    @Override
    public void restoreFile(@NotNull BaseActivity activity, @Nullable FileObject object, @Nullable StorageVolume volume, @NotNull String defaultPath, @NotNull Function1<? super String, Unit> restore) {
        // Calls the FileRestorer interface's default implementation explicitly, since this class
        // also overrides the method.
        FileRestorer.super.restoreFile(activity, object, volume, defaultPath, restore);
    }

    static {
        // The order here fixes the indices used above: progress first, restoreProgress second.
        KProperty[] properties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(ImageScanActivity.class, "progress", "getProgress()Lfahrbot/apps/undelete/ui/widgets/GrowingLayout;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(ImageScanActivity.class, "restoreProgress", "getRestoreProgress()Lfahrbot/apps/undelete/ui/base/ProgressHolder;", 0))};
        $$delegatedProperties = properties;
    }

    public static final void showFragment(ImageScanActivity activity, JobFragment fragment) {
        // Static helper so the permission callback can attach a fragment through this activity.
        activity.attachFragment(fragment);
    }

    public ImageScanActivity() {
        utils = LazyKt.lazy(UtilFactory.instance);
        busy = new AtomicBoolean(false);
        restoreProgressDelegate = Delegates.INSTANCE.notNull();
        rxPermissions = LazyKt.lazy(new Function0<RxPermissions>() {
            @Override
            @NotNull
            public RxPermissions invoke() {
                return new RxPermissions(ImageScanActivity.this);
            }
        });
        // Runs at construction, before onCreate, so the volume always describes the external
        // storage path with a fixed device name and "fuse" type.
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        String path = externalStorageDirectory.getAbsolutePath();
        this.volume = new StorageVolume("/dev/storage", path, "fuse");
    }

    @Override
    public void showPurchaseDialog(@NotNull Activity activity, boolean cancelable, int titleRes, int messageRes, int positiveRes, int negativeRes, @NotNull Function1<? super Function0<Unit>, Unit> rewardCallback, boolean showReward, boolean rewardAvailable, @NotNull Function0<Unit> onPurchased) {
        // Passes this activity as the gate, then forwards every argument unchanged to the shared
        // helper.
        PurchaseGate.PurchaseGateHelper.showPurchaseDialog(this, activity, cancelable, titleRes, messageRes, positiveRes, negativeRes, rewardCallback, showReward, rewardAvailable, onPurchased);
    }
}
