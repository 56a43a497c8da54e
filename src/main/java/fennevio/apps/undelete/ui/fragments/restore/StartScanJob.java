/*
 * Start callback for a scan job. It sets the progress maximum, posts the scan-in-progress status
 * and picks the volumes to scan. For each volume it opens a remote file system, stores it on the
 * fragment, mounts it, waits, and starts a scan with the fragment's file-type ids. A failure on
 * one volume is logged and the loop moves on; finding no volume at all ends run with an exception.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import android.os.SystemClock;

import androidx.fragment.app.Fragment;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;
import fennevio.apps.undelete.ui.base.JobFragment.Job;
import fennevio.apps.undelete.ui.base.UndeleteException;
import fennevio.apps.undelete.util.FileIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.log.TinyLogger;

final class StartScanJob extends Lambda<Unit> implements Function0<Unit> {
    final ScanJobSetup configurator;
    final Job job;

    StartScanJob(ScanJobSetup jobConfigurator, Job job) {
        super(0);
        this.configurator = jobConfigurator;
        this.job = job;
    }

    @Override
    public Unit invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        // One executor per run, shared by the VolumeRestoreConfig of every volume.
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
                Job job = this.job;
        Fragment fragment = this.configurator.fragment;
        String string = fragment.getString(R.string.counting_calibration_working, fragment.getResources().getQuantityString(R.plurals.cells, this.configurator.fragment.getSelectedCells().size(), Integer.valueOf(this.configurator.fragment.getSelectedCells().size())), this.job.getProgress().formatEta());
        // Set before the first update so later progress values are measured against 10000.
        job.getProgress().setMax2(10000);
        Job.updateProgress(job, -1, R.string.info_scan_in_progress, string, false, 8, null);
        // Copied into a new list so the fallbacks below never modify the caller's list.
        ArrayList<StorageVolume> arrayList = new ArrayList<>();
        List<StorageVolume> list = this.configurator.volumes;
        if (list != null) {
            arrayList.addAll(list);
        }
        // Fallback order: the internal volume alone, else all external volumes, then if still
        // empty every volume FileIndex knows. Example: no volumes passed, no internal volume and
        // two external volumes gives a list of those two.
        if (arrayList.isEmpty()) {
            StorageVolume dataVolume = FileIndex.instance.getInternalVolume();
            if (dataVolume != null) {
                arrayList.add(dataVolume);
            } else {
                arrayList.addAll(FileIndex.instance.getExternalVolumes());
            }
            if (arrayList.isEmpty()) {
                arrayList.addAll(FileIndex.instance.getVolumes());
            }
        }
        if (arrayList.isEmpty()) {
            // Thrown outside the per-volume try, so it propagates out of run.
            throw new UndeleteException(R.string.error_no_data_volumes_found, false);
        }
        for (StorageVolume storageVolume : arrayList) {
            Job job2 = this.job;
            try {
                if (TinyLogger.debugEnabled) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Found data volume: ");
                    String path = storageVolume.getPath();
                    if (path == null) {
                        path = null;
                    }
                    LogExtensions.logDebugSelf(job2, sb.append(path).toString(), null);
                }
                RemoteFileSystem openVolume = FileIndex.instance.openFileSystem(storageVolume, true, this.configurator.fragment.getUtil().getSupportedExtensions());
                try {
                    // Stored on the fragment before scanning so the pause, resume and cancel
                    // callbacks, which read getFileSystem, reach this file system.
                    this.configurator.fragment.setFileSystem(openVolume);
                    this.configurator.fragment.acquireFileSystem(openVolume);
                    // A null result still goes through setFileSystem, acquireFileSystem and the
                    // final release; only mounting and scanning are skipped.
                    if (openVolume != null) {
                        FileIndex.instance.mount(openVolume);
                        // Blocks this thread for five seconds between mount and scan.
                        SystemClock.sleep(5000L);
                        FileIndex fileIndex = FileIndex.instance;
                        // Maps each of the fragment's file types through FileTypeOrdinalMapper,
                        // keeping order; three types give an int array of three ids.
                        kotlin.sequences.Sequence fileTypeIds = kotlin.sequences.SequencesKt.map(kotlin.collections.ArraysKt.asSequence(this.configurator.fragment.getFileTypes()), FileTypeOrdinalMapper.instance);
                        ArrayList arrayList2 = new ArrayList();
                        kotlin.sequences.SequencesKt.toCollection(fileTypeIds, arrayList2);
                        fileIndex.startScan(openVolume, false, true, false, kotlin.collections.CollectionsKt.toIntArray((Collection) arrayList2), new VolumeRestoreConfig(storageVolume, this, newSingleThreadExecutor));
                    }
                } finally {
                    // Runs whether mount or startScan returns or throws, before the outer catch
                    // logs.
                    this.configurator.fragment.releaseFileSystem(openVolume);
                }
            } catch (Exception e) {
                LogExtensions.logWarnSelf(job2, "Error", e);
            }
        }
    }
}
