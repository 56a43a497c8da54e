/*
 * Represents a file found by fast scanning, with type tag 1, whose device blocks are listed one by
 * one in a BlockMap. The object serves as its own BlockLocator, so streams from createTask look up
 * each block index in that map and get -1 when there is no map. Parceling writes the storage kind
 * code, then the map length and its entries. A length of 0 means no map, so an empty map and a
 * missing map both read back as null.
 */
package fennevio.apps.undelete.storage;

import android.os.Parcel;
import android.os.Parcelable;

import fennevio.apps.undelete.storage.base.ResultCode;
import fennevio.apps.undelete.storage.io.BlockDeviceInputStream;
import fennevio.apps.undelete.storage.io.BlockInputStream;
import fennevio.apps.undelete.storage.io.BlockInputStream.BlockLocator;
import fennevio.apps.undelete.storage.io.SeekableStream;
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;

import org.jetbrains.annotations.NotNull;

import tiny.lib.misc.utils.StringUtils;

public class FastScanFileObject
        extends FileObject
        implements BlockInputStream.BlockLocator {

    public static final Parcelable.Creator<FastScanFileObject> CREATOR =
            new Parcelable.Creator<FastScanFileObject>() {
                @Override
                public FastScanFileObject createFromParcel(Parcel source) {
                    FastScanFileObject obj = new FastScanFileObject();
                    // Restores the enum from the integer code written by writeTypeSpecificData.
                    obj.storageKind = ResultCode.fromCode(source.readInt());
                    int blockLength = source.readInt();
                    if (blockLength != 0) {
                        obj.blockMap = new BlockMap(blockLength);
                        // The array was just sized to the written length, which readLongArray
                        // requires to match exactly.
                        source.readLongArray(obj.blockMap.blocks);
                    }
                    return obj;
                }

                @Override
                public FastScanFileObject[] newArray(int size) {
                    return new FastScanFileObject[size];
                }
            };
    /**
     * Must be non-null before parceling, since writeTypeSpecificData calls getCode on it.
     */
    public ResultCode storageKind;
    /**
     * Maps block indexes of this file to device blocks. Null means no block list is known.
     */
    public BlockMap blockMap;
    public int sourceIndex = 0;

    public FastScanFileObject() {
        super(1);
    }

    @Override
    protected void writeTypeSpecificData(Parcel dest, int flags) {
        // This write order is the read order in createFromParcel: kind code, length, entries.
        dest.writeInt(this.storageKind.getCode());
        if (this.blockMap != null) {
            dest.writeInt(this.blockMap.blocks.length);
            dest.writeLongArray(this.blockMap.blocks);
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public SeekableStream createTask(FileSystem source) {
        // Uses the content size as the stream length and source index 0, and this object supplies
        // the block translation.
        return new BlockInputStream(source, this, getContentSize(), 0);
    }

    @Override
    public SeekableStream createTask(RemoteFileSystem source) {
        return new BlockDeviceInputStream(source, this, getContentSize(), 0);
    }

    @Override
    public String formatPath(String root, String type, long size) {
        // The source-index field of the path is always 0. For example, root /r, number 5, size
        // 8192 and type png give /r/1:5:0:8192.png.
        return StringUtils.isEmpty(type)
                ? String.format("%s/1:%s:%s:%s", root, getNumber(), 0, size)
                : String.format("%s/1:%s:%s:%s.%s", root, getNumber(), 0, size, type);
    }

    @Override
    public long translate(long loc) {
        return this.blockMap == null ? -1 : this.blockMap.translate(loc);
    }

    @Override
    public BlockLocator getLocator() {
        return this;
    }

    /**
     * Holds the device block number for each block of the file in sequence.
     */
    public static class BlockMap
            implements BlockInputStream.BlockLocator {

        @NotNull
        public final long[] blocks;

        public BlockMap(int size) {
            this.blocks = new long[size];
        }

        @Override
        public long translate(long loc) {
            // With blocks {40, 41, 97}, translate(2) returns 97. An index past the end throws
            // ArrayIndexOutOfBoundsException rather than returning -1.
            return this.blocks[((int) loc)];
        }
    }
}
