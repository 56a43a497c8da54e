/*
 * Represents a file found by deep scanning, with type tag 2. Its content is a run of consecutive
 * device blocks that starts at the block held in the object's number, on the device picked by
 * sourceIndex. createTask reads those blocks through a BlockInputStream for a local FileSystem or
 * a BlockDeviceInputStream for a RemoteFileSystem, and both streams ask getLocator for the block
 * positions. Only sourceIndex is parceled here; FileObject writes and reads the shared fields
 * around it.
 */
package fennevio.apps.undelete.storage;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import fennevio.apps.undelete.storage.io.BlockDeviceInputStream;
import fennevio.apps.undelete.storage.io.BlockInputStream;
import fennevio.apps.undelete.storage.io.BlockInputStream.BlockLocator;
import fennevio.apps.undelete.storage.io.SeekableStream;
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;

import tiny.lib.misc.utils.StringUtils;

public class DeepScanFileObject extends FileObject {

    /**
     * Reads only the type-specific part, so it expects FileObject.CREATOR to have consumed the tag
     * already and to read the common fields afterwards.
     */
    public static final Parcelable.Creator<DeepScanFileObject> CREATOR = new Parcelable.Creator<DeepScanFileObject>() {
        @Override
        public DeepScanFileObject createFromParcel(final Parcel source) {
            DeepScanFileObject obj = new DeepScanFileObject();
            obj.sourceIndex = source.readInt();
            return obj;
        }

        @Override
        public DeepScanFileObject[] newArray(int size) {
            return new DeepScanFileObject[size];
        }
    };
    /**
     * Travels with the object into both stream types and into the path built by formatPath.
     */
    private int sourceIndex;

    /**
     * Used only by CREATOR. Tag 2 matches the case in FileObject.CREATOR that delegates here.
     */
    private DeepScanFileObject() {
        super(2);
    }

    @Override
    protected void writeTypeSpecificData(Parcel dest, int flags) {
        dest.writeInt(this.sourceIndex);
    }

    public DeepScanFileObject(long index, int sourceIndex) {
        super(2);
        setNumber(index);
        this.sourceIndex = sourceIndex;
    }

    /**
     * Reuses this instance for another hit by setting a new start block and source and clearing
     * name, deletion time, size, path and attributes. Clearing the name through setOriginalName
     * also drops the cached display name. File type, kind, last-modified time, recovered flag,
     * timestamp and storage references keep their old values.
     */
    public void reset(long index, int sourceIndex) {
        setNumber(index);
        this.sourceIndex = sourceIndex;
        setOriginalName((String) null);
        setDeletionTime(0L);
        setContentSize(0L);
        setPath(null);
        clearAttributes();
    }

    public DeepScanFileObject(DeepScanFileObject another) {
        super(another);
        this.sourceIndex = another.sourceIndex;
    }

    @Override
    public SeekableStream createTask(FileSystem source) {
        setFilesystem(source);
        // When no content size has been set (zero or less), the deletion time value is passed as
        // the stream length instead.
        return new BlockInputStream(source, getLocator(), getContentSize() <= 0L ? getDeletionTime() : getContentSize(), this.sourceIndex);
    }

    @Override
    public SeekableStream createTask(RemoteFileSystem source) {
        // Records the storage source before building the stream because getLocator queries that
        // source for the block count.
        setStorageSource(source);
        return new BlockDeviceInputStream(source, getLocator(), getContentSize() <= 0L ? getDeletionTime() : getContentSize(), this.sourceIndex);
    }

    /**
     * For example, root /r, number 100, sourceIndex 3, size 4096 and type jpg give
     * /r/0:100:3:4096.jpg. An empty type leaves off the dot and suffix.
     */
    @Override
    public String formatPath(String root, String type, long size) {
        return StringUtils.isEmpty(type) ?
                String.format("%s/0:%s:%s:%s", root, Long.valueOf(getNumber()), Integer.valueOf(this.sourceIndex), Long.valueOf(size))
                : String.format("%s/0:%s:%s:%s.%s", root, Long.valueOf(getNumber()), Integer.valueOf(this.sourceIndex), Long.valueOf(size), type);
    }

    /**
     * Needs a storage source to be set already. The block count is fetched once per call and
     * captured, so the locator does not notice later changes to the device size.
     */
    @Override
    public BlockLocator getLocator() {
        long totalBlocks;
        try {
            totalBlocks = getStorageSource().getBlocksCount();
        } catch (RemoteException e) {
            // Without a block count no position can be translated, so the failure is reported.
            throw new IllegalStateException("Unable to read block count", e);
        }

        final long total = totalBlocks;

        return new BlockLocator() {

            @Override
            public long translate(long position) {
                // Positions count from the start block. With number 1000 and 1024 blocks in total,
                // position 23 maps to block 1023 and position 24 maps to -1.
                long pos = DeepScanFileObject.this.getNumber() + position;
                return pos >= total ? -1L : pos;
            }
        };
    }
}
