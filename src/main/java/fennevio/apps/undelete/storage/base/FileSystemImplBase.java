/*
 * Adapts a low-level FileSystem to the remote storage interface. It mounts volumes, relays block
 * reads and writes, and runs two scans that report recoverable files to a ScanListener. The fast
 * scan reads the journal, collects nodes through scanInodes, then enumerates and sorts each
 * successful node's blocks into a block map. The deep scan reads every block and lets the
 * configured FileAnalyzer instances recognise file content at fixed offsets. Both scans run
 * initialize first, and they share pause and abort state held in atomic flags and a latch. A
 * listener that has gone away makes either scan close the filesystem.
 */
package fennevio.apps.undelete.storage.base;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Pair;

import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.CopyCallback;
import fennevio.apps.undelete.storage.DeepScanFileObject;
import fennevio.apps.undelete.storage.FastScanFileObject;
import fennevio.apps.undelete.storage.FastScanFileObject.BlockMap;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.ScanListener;
import fennevio.apps.undelete.storage.StorageVolume;

import fennevio.apps.undelete.storage.deep.analyzers.FileAnalyzer;
import fennevio.apps.undelete.storage.io.SeekableStream;
import fennevio.apps.undelete.storage.generic.GenericFileSystem;
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystemService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

import tiny.lib.log.TinyLogger;
import tiny.lib.natives.FileNativeUtils;
import tiny.lib.natives.NativeUtils;

/**
 * Remote-facing stub. Most block-level calls are delegated straight to fs, and subclasses only
 * supply onInitialize.
 */
public abstract class FileSystemImplBase extends fennevio.apps.undelete.storage.FileSystem.Stub {

    /**
     * Largest number of block entries passed to the listener in a single call by
     * reportFastScannedFileFound.
     */
    private static final int SLICE_SIZE = 10000;

    /**
     * Uses the runtime subclass name, so log lines identify the concrete filesystem.
     */
    protected String TAG = this.getClass().getSimpleName();
    protected final Context context;
    protected final FileSystem fs;

    private final StorageVolume volume;

    /**
     * Abort flags are consumed with getAndSet(false) wherever they are checked. An abort requested
     * while no scan is running therefore cancels the next scan of that kind and is then cleared.
     */
    private final AtomicBoolean fastAbort = new AtomicBoolean(false);
    private final AtomicBoolean deepAbort = new AtomicBoolean(false);
    /**
     * A non-null latch means paused. The deep scan waits on it before each block, and resumeScan
     * clears it and counts it down.
     */
    private final AtomicReference<CountDownLatch> pauseLatch = new AtomicReference<>();

    /**
     * Slots stay null for analyzers that could not be constructed, and performDeepScan skips them.
     */
    private FileAnalyzer[] mAnalyzers;

    /**
     * Set by mount before the mount thread runs, and used by close to unmount.
     */
    private String lastMountPoint;
    private boolean initialized;

    public FileSystemImplBase(Context context, FileSystem fs, StorageVolume volume, List<String> analyzers) {
        super();
        this.fs = fs;
        this.context = context;
        this.volume = volume;
        // The array is sized to the number of names even if some fail to load.
        this.mAnalyzers = new FileAnalyzer[analyzers.size()];

        int idx = 0;
        for (String a : analyzers) {
            try {
                // Each analyzer class must have a public constructor taking a Context. Any failure
                // is logged and leaves that slot null.
                Constructor<?> c = Class.forName(a).getConstructor(Context.class);
                mAnalyzers[idx++] = (FileAnalyzer) c.newInstance(context);
            } catch (InstantiationException | NoSuchMethodException | InvocationTargetException | ClassCastException | ClassNotFoundException | IllegalAccessException e) {
                TinyLogger.warn(TAG, "Error getting analyzer for class %s", e, a);
            }
        }
    }

    /**
     * Synchronized, so concurrent scans run onInitialize one at a time. A failed onInitialize
     * leaves initialized false, so the next scan tries again. The -1 progress value is sent first,
     * and a dead listener closes everything and returns false without initializing.
     */
    private synchronized boolean initialize(ScanListener listener) throws RemoteException {
        if (!initialized) {
            try {
                listener.onProgress(-1, getContext().getString(R.string.message_initializing));
            } catch (DeadObjectException e) {
                close();
                return false;
            }

            initialized = onInitialize(listener);
        }

        return initialized;
    }

    private void reportFound(DeepScanFileObject foundObj, ScanListener listener) throws RemoteException {
        if (foundObj != null)
            listener.onFileFound(foundObj);
    }

    @Override
    public void abortDeepScan() throws RemoteException {
        deepAbort.set(true);
        resumeScan();
    }

    @Override
    public void abortFastScan() throws RemoteException {
        // Only the fast scan reads this flag, between phases and before each file. It does not
        // interrupt scanInodes itself.
        fastAbort.set(true);
    }

    @Override
    public boolean canPossiblyWrite(String filename) throws RemoteException {
        try {
            File f = new File(filename);

            while (f != null) {
                if (f.exists())
                    return f.canWrite();
                f = f.getParentFile();
            }
        } catch (Exception ex) {
            TinyLogger.warn(TAG, "canPossiblyWrite()", ex);
        }

        return false;
    }

    @Override
    public void close() throws RemoteException {
        // Skipped when mount was never called. A scan also reaches this when its listener is dead.
        if (lastMountPoint != null) {
            GenericFileSystem.unMount(lastMountPoint);
        }

        fs.close();
    }

    @Override
    public void flush() throws RemoteException {
        fs.flush();
    }

    @Override
    public int getBlockSize() throws RemoteException {
        // The long block size is narrowed to int for the remote interface.
        return (int) fs.getBlockSize();
    }

    @Override
    public long getBlocksCount() throws RemoteException {
        return fs.getBlocksCount();
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public String getMountPoint() throws RemoteException {
        return lastMountPoint;
    }

    @Override
    public StorageVolume getVolume() throws RemoteException {
        return volume;
    }

    @Override
    public boolean isBlockAllocated(long blockNumber) throws RemoteException {
        // Any positive state counts as allocated, and zero or negative counts as free.
        int bs = fs.getBlockState(blockNumber);
        return (bs > 0);
    }

    @Override
    public boolean isPaused() {
        return pauseLatch.get() != null;
    }

    @Override
    public boolean isWriteable() throws RemoteException {
        return fs.isWriteable();
    }

    @Override
    public void mount(String device, final String target, int readOnly, int ft_options, int m_options) throws RemoteException {
        // The target is recorded before the thread starts. getMountPoint and close therefore see
        // it even while the mount is still in progress.
        this.lastMountPoint = target;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clears any existing mount at the target, then creates the directory and gives it
                // owner 0:0 and mode 0777. An error while setting these is only logged, and the
                // mount is still attempted.
                GenericFileSystem.unMount(target);

                File f = new File(target);
                f.mkdirs();
                try {
                    FileNativeUtils.setOwner(f, 0, 0);
                    FileNativeUtils.setMode(f, 0777);
                } catch (IOException e) {
                    TinyLogger.error("Error", e);
                }

                // Runs on the background thread, so mount() returns to the caller before this
                // finishes and passes no result back.
                fs.mount(device, target, readOnly, ft_options, m_options);

            }
        }, String.format("mountThread-%s-%s", TAG, SystemClock.elapsedRealtime())).start();
    }

    @Override
    public ParcelFileDescriptor openFileDescriptor(String path) throws RemoteException {
        // A null path returns null. An open failure is logged and rethrown as a bare
        // RemoteException.
        if (path != null) {
            try {
                ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
                return fd;
            } catch (Exception e) {
                TinyLogger.error(TAG, "openFileDescriptor", e);
                throw new RemoteException();
            }
        }

        return null;
    }

    @Override
    public void pauseScan() {
        // Installs a fresh latch and releases any previous one. A thread waiting on the old latch
        // is freed, processes its current block, and then picks up the new latch before the next
        // block.
        CountDownLatch cdl = pauseLatch.getAndSet(new CountDownLatch(1));
        if (cdl != null)
            cdl.countDown();
    }

    @Override
    public void performDeepScan(ScanListener listener, final int chunkLimit, final int[] typeFilter) throws RemoteException {
        // Storage source attached to the reusable scan object and therefore to every copy reported
        // from it.
        RemoteFileSystemService rfss = new RemoteFileSystemService(this);

        long startTime = SystemClock.elapsedRealtime();
        // Consumes an abort requested before the scan began.
        if (deepAbort.getAndSet(false)) {
            return;
        }

        if (!initialize(listener))
            return;

        // Holds one block at a time and is reused for every block.
        byte[] block = new byte[getBlockSize()];

        final int blockSize = (int) fs.getBlockSize();
        long blocksCount = fs.getBlocksCount();
        // Non-positive limits scan one chunk per block
        final int chunkSize = chunkLimit <= 0 ? blockSize : chunkLimit;

        // Get list of analyzers which apply to current filter
        ArrayList<FileAnalyzer> analyzers = new ArrayList<>();
        // Keeps only non-null analyzers whose ordinals match the filter. Their list order decides
        // which analyzer gets the first chance at each offset.
        for (FileAnalyzer a : mAnalyzers) {
            if (a != null && a.supportsOrdinals(typeFilter)) {
                analyzers.add(a);
            }
        }

        DeepScanFileObject fileFound;
        boolean typeSupported;

        // One mutable object is reset at every offset. A copy is made only when a file is
        // reported, so listeners never see it change afterwards.
        DeepScanFileObject obj = new DeepScanFileObject(0, 0);
        obj.setFilesystem(this);

        obj.setStorageSource(rfss);

        int lastProgress = -1;
        long lastProgressReport = 0;

        // Every block is visited, allocated or not, with its state value kept on the object.
        for (long blockNumber = 0; blockNumber < blocksCount; blockNumber++) {
            if (deepAbort.getAndSet(false))
                break;

            CountDownLatch latch = pauseLatch.get();
            if (latch != null)
                try {
                    // Blocks here while paused. An interrupt ends the scan without closing.
                    latch.await();
                } catch (InterruptedException e) {
                    TinyLogger.warn(TAG, "performDeepScan()", e);
                    return;
                }


            int blockState = fs.getBlockState(blockNumber);
            // The block's state value is carried in the object's last-modified field.
            obj.setLastModified(blockState);

            readBlock(blockNumber, block);

            int offset = 0;

            // With blockSize 4096 and chunkLimit 512, analysis starts at offsets 0, 512, …, 3584,
            // which is eight positions per block.
            while (offset < blockSize) {

                obj.reset(blockNumber, offset);

                int loop = analyzers.size();
                // The first analyzer that both identifies and analyzes the data reports it, and
                // the loop stops there. Analyzers that do not match let the next one try.
                for (int i = 0; i < loop; i++) {
                    try {
                        FileAnalyzer a = analyzers.get(i);

                        if (!a.identify(obj, block, offset))
                            continue;

                        typeSupported = a.supportsType(obj.getFileType(), typeFilter);

                        // Identified but filtered out: no later analyzer is tried at this offset.
                        if (!typeSupported)
                            break;

                        if (!a.analyze(obj, block, offset))
                            // Block not recognized
                            continue;

                        // The type is checked again because analyze may have refined it.
                        if (!obj.getFileType().matchesTypeOrdinals(typeFilter)) {
                            break;
                        }

                        fileFound = new DeepScanFileObject(obj);
                        reportFound(fileFound, listener);
                        // At most one file is reported per offset.
                        break;

                    } catch (DeadObjectException e) {
                        // No longer waiting for response
                        close();
                        return;
                    } catch (OutOfMemoryError e) {
                        // No memory for this analyzer, try the next one
                        TinyLogger.warn(TAG, "performDeepScan(): Fatal Error on analyzer!", e);
                    } catch (Throwable t) {
                        // Any other failure is logged and the next analyzer gets its turn.
                        TinyLogger.warn(TAG, "performDeepScan(): Error on analyzer!", t);
                    }

                } // for analyzers in ablocks

                offset += chunkSize;

            } // while offset < block size

            // Progress is given in hundredths of a percent, from 0 to 10000. For example, block
            // 2500 of 10000 gives 0.25 × 10000 = 2500. The loop ends before blocksCount, so the
            // last report is below 10000.
            int per = Math.round(((float) blockNumber / (float) blocksCount) * 100f * 100f);
            long now = SystemClock.elapsedRealtime();
            // Reports only when the value changes and more than 60 ms have passed since the last
            // report. Starting lastProgressReport at 0 lets the first change through at once.
            if ((lastProgress != per) && ((now - lastProgressReport) > 60)) {
                try {
                    listener.onProgress(per, getContext().getString(R.string.message_scanning_for_files));
                    lastProgress = per;
                    lastProgressReport = now;

                } catch (DeadObjectException ex) {
                    // Close and abort
                    close();
                    return;
                }
            }

        } // for blockNumber
    }

    @Override
    public void performFastScan(final ScanListener listener) throws RemoteException {
        // One storage source is shared by every object this scan creates.
        final RemoteFileSystem storageSource = new RemoteFileSystemService(this);

        try {
            // Possibly the request was cancelled before starting
            if (fastAbort.getAndSet(false)) {
                // already aborted
                return;
            }

            if (!initialize(listener))
                return;

            // Abort checks between phases let a cancel take effect after each long step.
            if (fastAbort.getAndSet(false))
                return;

            // A journal read failure is reported with error code 2, and the scan stops.
            if (!fs.readJournal()) {
                listener.onError(2, getContext().getString(R.string.message_fs_failed_read_journal));
                return;
            }

            if (fastAbort.getAndSet(false))
                return;

            // Kept as long so that blocks.size() * blockSize below is computed in long arithmetic.
            final long blockSize = fs.getBlockSize();

            listener.onProgress(-1, getContext().getString(R.string.message_scanning_for_files));

            // All nodes are gathered first, and their blocks are enumerated only after scanInodes
            // returns.
            final ArrayList<FileObject> scanned = new ArrayList<>();

            fs.scanInodes(new NodeFoundListener() {
                @Override
                public void onNodeFound(int number, String originalName, String fullPath,
                                        int resultCode, int fs_block, long contentSize) {
                    FastScanFileObject fto = new FastScanFileObject();
                    fto.setFilesystem(FileSystemImplBase.this);
                    fto.setStorageSource(storageSource);
                    fto.setNumber(number);
                    fto.setOriginalName(originalName);
                    fto.setPath(fullPath);
                    fto.setContentSize(contentSize);
                    // Unknown result codes become GenericError through fromCode.
                    fto.storageKind = ResultCode.fromCode(resultCode);

                    scanned.add(fto);
                }
            }, new ProgressListener() {
                long lastReportTime = SystemClock.elapsedRealtime();
                int lastPhase = -1;
                final String pass1Message = context.getString(R.string.message_ext_inode_pass_1);
                final String pass2Message = context.getString(R.string.message_ext_inode_pass_2);
                final String examineMessage = context.getString(R.string.message_ext_inode_examine);

                @Override
                public void onProgress(long total, long current, int step, long speed) {
                    // Reports on every phase change, or at least 60 ms after the last report
                    // within the same phase.
                    if ((lastPhase != step) ||
                            ((SystemClock.elapsedRealtime() - lastReportTime) >= 60)) {

                        lastReportTime = SystemClock.elapsedRealtime();
                        lastPhase = step;

                        // A total of -1 means the size is unknown and is passed on as -1.
                        // Otherwise the value is in hundredths of a percent; for example, 50 of
                        // 200 gives 2500.
                        int percent = total != -1 ? Math.round(((float) current / (float) total) * 100f * 100f) : -1;
                        try {
                            switch (step) {
                                case EXT_INODE_PASS_1:
                                    listener.onProgress(percent, pass1Message);
                                    break;

                                case EXT_INODE_PASS_2:
                                    // The second pass sends no progress, so the listener keeps
                                    // showing the pass-one message.
                                    break;

                                case EXT_INODE_EXAMINE:
                                    listener.onProgress(percent, String.format(Locale.getDefault(), "%s %s", examineMessage, speed));
                                    break;

                                default:
                                    break;
                            }
                        } catch (RemoteException e) {
                            TinyLogger.warn(TAG, "onProgress()", e);
                        }
                    }
                }
            });

            listener.onProgress(0, getContext().getString(R.string.message_reading_blocks));

            final int total = scanned.size();

            int i = 0;

            for (FileObject fo : scanned) {
                // Checked before each file, so a cancel stops between files rather than inside
                // enumeration.
                if (fastAbort.getAndSet(false))
                    return;

                FastScanFileObject fto = (FastScanFileObject) fo;

                // Only nodes whose result code is Success get a block map. Other nodes are skipped
                // but still counted in progress.
                if (fto.storageKind == ResultCode.Success) {

                    final ArrayList<Pair<Long, Long>> blocks = new ArrayList<>();
                    EnumBlockListener ebl = new EnumBlockListener() {
                        @Override
                        public void onEnumBlock(long offset, long checksum) {
                            try {
                                // The first value becomes the block map entry and the second is
                                // the sort key.
                                blocks.add(new Pair<Long, Long>(offset, checksum));
                            } catch (Throwable e) {
                                TinyLogger.warn(TAG, "onEnumBlock()", e);
                            }
                        }
                    };

                    fs.enumerateBlocks((int) fto.getNumber(), fto.getContentSize(), ebl);

                    // Sorts ascending by the second value. Equal keys compare with equals, because
                    // Long objects must not be compared with ==.
                    Collections.sort(blocks, new Comparator<Pair<Long, Long>>() {
                        @Override
                        public int compare(@NotNull Pair<Long, Long> o1, @NotNull Pair<Long, Long> o2) {

                            if (o1.second < o2.second)
                                return -1;
                            else if (o1.second.equals(o2.second))
                                return 0;
                            else
                                return 1;
                        }
                    });

                    // A node with no blocks or zero size is not reported.
                    if ((blocks.size() > 0) && (fto.getContentSize() != 0)) {

                        // For example, with blockSize 4096, 3 blocks and a recorded size of
                        // 100000, the size is capped to 12288.
                        if (fto.getContentSize() > (blocks.size() * blockSize)) {
                            // In some cases the contentSize is corrupted, so, adjust the value based on
                            // the number of blocks enumerated
                            fto.setContentSize(blocks.size() * blockSize);
                        }

                        // Stores the first values in sorted order.
                        fto.blockMap = new BlockMap(blocks.size());
                        int gindex = 0;
                        for (Pair<Long, Long> bp : blocks)
                            fto.blockMap.blocks[gindex++] = bp.first;

                        fto.setFileType(FileType.fromFileName(fto.getOriginalName())); // map file type from extension
                        reportFastScannedFileFound(listener, fto);
                    }
                }

                i++;

                // Progress is in hundredths of a percent over all scanned nodes. A dead listener
                // here ends in the outer catch, which closes.
                int per = Math.round(((float) i / (float) total) * 100f * 100f);
                listener.onProgress(per, getContext().getString(R.string.message_reading_blocks));
            }
        } catch (DeadObjectException e) {
            // remote no longer listening, stop
            close();
        }
    }

    @Override
    public boolean readBlock(long blockNumber, byte[] destination) throws RemoteException {
        return fs.readBlock(blockNumber, destination);
    }

    /**
     * Subclass setup hook that returns true when ready. It is called under the instance lock and
     * repeated on later scans until it succeeds.
     */
    protected abstract boolean onInitialize(ScanListener listener) throws RemoteException;

    /**
     * Does nothing when the object has no block map. Maps up to SLICE_SIZE entries go in one
     * onFileFound call. Larger maps are detached from the object and streamed in slices. For
     * example, 25000 blocks gives onFoldersFound with total 25000 and 10000 entries, then
     * onFilesFound at index 10000 with 10000 entries and at index 20000 with 5000.
     */
    protected void reportFastScannedFileFound(ScanListener listener, FastScanFileObject fto) throws RemoteException {
        // Report found file
        BlockMap blockMap = fto.blockMap;
        if (blockMap != null) {

            // One buffer is reused for every slice, and only the first size entries of each call
            // are meaningful.
            long blocks[] = new long[SLICE_SIZE];

            if (blockMap.blocks.length > SLICE_SIZE) {
                // Don't send block maps larger than 10k through binder
                fto.blockMap = null;

                int remaining = blockMap.blocks.length - SLICE_SIZE;
                System.arraycopy(blockMap.blocks, 0, blocks, 0, SLICE_SIZE);

                listener.onFoldersFound(fto, blockMap.blocks.length, blocks, SLICE_SIZE);

                int size;
                do {
                    size = Math.min(SLICE_SIZE, remaining);
                    // The start index is the number already sent. For example, 25000 − 15000 =
                    // 10000.
                    System.arraycopy(blockMap.blocks, (blockMap.blocks.length - remaining), blocks, 0, size);
                    listener.onFilesFound(fto, (blockMap.blocks.length - remaining), blocks, size);

                    remaining -= size;

                } while (remaining > 0);

            } else
                listener.onFileFound(fto);
        }
    }

    @Override
    public void resumeScan() {
        // Clears the pause state and releases any thread waiting on the latch.
        CountDownLatch cdl = pauseLatch.getAndSet(null);
        if (cdl != null)
            cdl.countDown();
    }

    @Override
    public boolean saveFile(FileObject fileObject, String filename, CopyCallback callback) throws RemoteException {
        OutputStream os = null;
        long lastReportTime = 0;
        long copied = 0;
        try {
            File f = new File(filename);
            File parent = f.getParentFile();
            // A path without a parent makes getParentFile return null, which ends in the catch and
            // returns false.
            if (!parent.exists())
                if (!parent.mkdirs())
                    return false;

            // The object must be bound to this filesystem and a storage source before createTask
            // builds its stream.
            fileObject.setFilesystem(this);
            fileObject.setStorageSource(new RemoteFileSystemService(this));
            os = new BufferedOutputStream(new FileOutputStream(f));

            SeekableStream is = fileObject.createTask(this);
            byte[] buffer = new byte[8 * 1024];
            int read;
            // Copies until read returns zero or less.
            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
                copied += read;
                long now = SystemClock.elapsedRealtime();
                // The callback runs at most about every 100 ms. Because lastReportTime starts at
                // 0, the first chunk always triggers it, and a false answer cancels the copy.
                if (now - lastReportTime > 100) {
                    if (!callback.onProgress(copied)) {
                        // Cancelled: drop the partial file
                        try {
                            // The stream is closed before deleting so the partial file is released
                            // first. The finally block closing it again is harmless.
                            os.close();
                            f.delete();
                        } catch (Exception e) {
                        }
                        return false;
                    }
                    lastReportTime = now;
                }
            }

            // Permissions are set only after a complete copy.
            NativeUtils.chmodFile(filename, 0666);
            NativeUtils.chmodFile(parent.getAbsolutePath(), 0777);

            return true;
        } catch (Exception e) {
            TinyLogger.warn(TAG, "saveFile()", e);
            return false;
        } finally {
            if (os != null)
                try {
                    os.close();
                } catch (Exception e) {
                }
        }
    }

    @Override
    public boolean writeBlock(long blockNumber, byte[] source) throws RemoteException {
        return fs.writeBlock(blockNumber, source);
    }


}
