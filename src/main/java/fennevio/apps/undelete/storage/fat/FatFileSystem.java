/*
 * Reads a FAT volume's boot sector to locate the FAT, the root directory and the data area, then
 * serves data clusters as blocks to the generic scan code. scanInodes walks the live directories
 * from the root, entering subdirectories, and reports each deleted file under a number counting up
 * from 1. That number is kept with the file's first cluster, so enumerateBlocks can list the run
 * of clusters its size needs. initialize has to succeed before any other call, because every
 * offset and size comes from it.
 */
package fennevio.apps.undelete.storage.fat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import fennevio.apps.undelete.storage.base.EnumBlockListener;
import fennevio.apps.undelete.storage.base.NodeFoundListener;
import fennevio.apps.undelete.storage.base.ProgressListener;
import fennevio.apps.undelete.storage.base.ResultCode;
import fennevio.apps.undelete.storage.generic.GenericFileSystem;

/**
 * A FAT12/16/32 volume. Its blocks are the clusters of the data area, block 0 being cluster 2.
 * Deleted files are found from their directory entries, whose first name byte is 0xE5; their
 * cluster chain is cleared on deletion, so their clusters are taken to follow each other.
 */
public class FatFileSystem extends GenericFileSystem {

    private static final int DELETED = 0xE5;
    private static final int ATTR_DIRECTORY = 0x10;
    private static final int ATTR_VOLUME = 0x08;
    private static final int ATTR_LONG_NAME = 0x0F;

    /**
     * Set by initialize: offsets are byte positions on the device and sizes are in bytes.
     */
    private int bytesPerSector;
    private int clusterSize;
    private long fatStart;
    private long rootDirStart;
    private int rootDirBytes;
    private long dataStart;
    private long clusterCount;
    private long rootCluster;
    private int fatBits;

    /** The first cluster of each deleted file reported, by its number. */
    private final Map<Integer, Long> firstClusters = new HashMap<>();

    public FatFileSystem(long handle) {
        super(handle);
    }

    /** Null when the device can't be opened. */
    public static FatFileSystem open(String path) {
        GenericFileSystem fs = GenericFileSystem.open(path);
        return fs == null ? null : new FatFileSystem(fs.getHandle());
    }

    /** Reads the boot sector; false when it is no FAT boot sector. */
    @Override
    public boolean initialize() {
        byte[] boot = new byte[512];
        // Bytes 510 and 511 must hold the 0x55 0xAA boot signature.
        if (!readDevice(handle, 0, boot) || (boot[510] & 0xff) != 0x55 || (boot[511] & 0xff) != 0xAA) {
            return false;
        }
        ByteBuffer b = ByteBuffer.wrap(boot).order(ByteOrder.LITTLE_ENDIAN);
        bytesPerSector = b.getShort(0x0B) & 0xffff;
        int sectorsPerCluster = b.get(0x0D) & 0xff;
        int reservedSectors = b.getShort(0x0E) & 0xffff;
        int fats = b.get(0x10) & 0xff;
        int rootEntries = b.getShort(0x11) & 0xffff;
        long totalSectors = b.getShort(0x13) & 0xffff;
        // A zero 16-bit sector count means the 32-bit count at 0x20 holds the value; the FAT size
        // at 0x16 falls back to 0x24 in the same way.
        if (totalSectors == 0) {
            totalSectors = b.getInt(0x20) & 0xffffffffL;
        }
        long fatSectors = b.getShort(0x16) & 0xffff;
        if (fatSectors == 0) {
            fatSectors = b.getInt(0x24) & 0xffffffffL;
        }
        // Any of these being zero would make the cluster size or FAT area zero, so the sector is
        // rejected.
        if (bytesPerSector == 0 || sectorsPerCluster == 0 || fats == 0) {
            return false;
        }
        clusterSize = bytesPerSector * sectorsPerCluster;
        fatStart = (long) reservedSectors * bytesPerSector;
        rootDirStart = fatStart + fats * fatSectors * bytesPerSector;
        rootDirBytes = rootEntries * 32;
        // The root directory is rounded up to whole sectors: 512 entries of 32 bytes make 16384
        // bytes, which is 32 sectors of 512 bytes. With no root entries, the data area starts
        // right after the FATs.
        dataStart = rootDirStart + ((rootDirBytes + bytesPerSector - 1) / bytesPerSector) * (long) bytesPerSector;
        // Example: 8 sectors of 512 bytes give clusterSize 4096. Bytes before dataStart are left
        // out, and a trailing partial cluster is dropped by the integer division.
        clusterCount = (totalSectors * bytesPerSector - dataStart) / clusterSize;
        // The FAT width follows from the cluster count alone: 3000 clusters means FAT12, 5000
        // means FAT16 and 70000 means FAT32.
        fatBits = clusterCount < 4085 ? 12 : clusterCount < 65525 ? 16 : 32;
        // Only FAT32 keeps its root directory in a cluster chain; FAT12 and FAT16 read the fixed
        // root region instead.
        rootCluster = fatBits == 32 ? b.getInt(0x2C) & 0x0fffffffL : 0;
        return true;
    }

    @Override
    public long getBlockSize() {
        return clusterSize;
    }

    @Override
    public long getBlocksCount() {
        return clusterCount;
    }

    @Override
    public synchronized boolean readBlock(long index, byte[] buffer) {
        // Block n starts at dataStart + n * clusterSize, which is cluster n + 2.
        return readDevice(handle, dataStart + index * clusterSize, buffer);
    }

    @Override
    public boolean writeBlock(long index, byte[] buffer) {
        return writeDevice(handle, dataStart + index * clusterSize, buffer);
    }

    @Override
    public void flush() {
        flushDevice(handle);
    }

    /** 1 while the block's cluster is in use in the FAT, 0 while it is free. */
    @Override
    public int getBlockState(long index) {
        // The offset of two matches clusters 0 and 1, which hold no data.
        return fatEntry(index + 2) != 0 ? 1 : 0;
    }

    private long fatEntry(long cluster) {
        // FAT12 packs each entry into 1.5 bytes. Cluster 5 sits at byte 7; being odd, it takes the
        // high 12 bits, so bytes 34 12 (0x1234) give 0x123, while an even cluster would take
        // 0x234. FAT16 entries sit at 2 * cluster and FAT32 entries at 4 * cluster.
        long pos = fatStart + (fatBits == 12 ? cluster * 3 / 2 : cluster * fatBits / 8);
        byte[] raw = new byte[fatBits == 32 ? 4 : 2];
        if (!readDevice(handle, pos, raw)) {
            return 0;
        }
        long v = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).getShort(0) & 0xffffL;
        if (fatBits == 32) {
            // Only the low 28 bits of a FAT32 entry are kept.
            return ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).getInt(0) & 0x0fffffffL;
        }
        if (fatBits == 12) {
            return (cluster & 1) != 0 ? v >> 4 : v & 0x0fff;
        }
        return v;
    }

    private boolean isChainEnd(long entry) {
        // Values 0 and 1, and anything from the end-of-chain range upward, stop a walk.
        return entry < 2 || entry >= (fatBits == 12 ? 0xff8 : fatBits == 16 ? 0xfff8 : 0x0ffffff8);
    }

    @Override
    public boolean readJournal() {
        // FAT has no journal to read, so this step always reports success.
        return true;
    }

    /** Walks the live directories from the root and reports each deleted file entry. */
    @Override
    public boolean scanInodes(NodeFoundListener listener, ProgressListener progress) {
        // Numbering restarts at 1 on each scan, so a number from an earlier scan can name a
        // different file now.
        firstClusters.clear();
        scanDirectory(fatBits == 32 ? readChain(rootCluster) : readRootDirectory(), "", listener, 0);
        return true;
    }

    private byte[] readRootDirectory() {
        byte[] dir = new byte[rootDirBytes];
        // A failed read gives an empty array, which scanDirectory treats as an empty directory.
        return readDevice(handle, rootDirStart, dir) ? dir : new byte[0];
    }

    /** The clusters of a live chain, joined; at most 65536 clusters. */
    private byte[] readChain(long cluster) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[clusterSize];
        // The walk stops at a chain end, a cluster past the volume, a failed read, or after 65536
        // clusters, which bounds the work if a chain loops.
        for (int n = 0; !isChainEnd(cluster) && cluster - 2 < clusterCount && n < 65536; n++) {
            if (!readBlock(cluster - 2, buffer)) {
                break;
            }
            out.write(buffer, 0, buffer.length);
            cluster = fatEntry(cluster);
        }
        return out.toByteArray();
    }

    private void scanDirectory(byte[] dir, String path, NodeFoundListener listener, int depth) {
        ByteBuffer b = ByteBuffer.wrap(dir).order(ByteOrder.LITTLE_ENDIAN);
        for (int at = 0; at + 32 <= dir.length; at += 32) {
            int first = dir[at] & 0xff;
            int attr = dir[at + 11] & 0xff;
            // A zero first byte marks the end of the used entries, so nothing after it is read.
            if (first == 0) {
                return;
            }
            // Long-name pieces and the volume label are skipped, and skipping the dot entries
            // keeps the walk from re-entering the same or the parent directory.
            if (attr == ATTR_LONG_NAME || (attr & ATTR_VOLUME) != 0 || first == '.') {
                continue;
            }
            // The high 16 bits of the first cluster, at offset 20, are used only on FAT32.
            long cluster = (b.getShort(at + 26) & 0xffffL) | (fatBits == 32 ? (b.getShort(at + 20) & 0xffffL) << 16 : 0);
            String name = shortName(dir, at);
            if ((attr & ATTR_DIRECTORY) != 0) {
                // Deleted directories are not entered, and recursion stops at depth 32.
                if (first != DELETED && depth < 32) {
                    scanDirectory(readChain(cluster), path + "/" + name, listener, depth + 1);
                }
            } else if (first == DELETED && cluster >= 2) {
                // Size is the unsigned 32-bit byte count at offset 28.
                long size = b.getInt(at + 28) & 0xffffffffL;
                int number = firstClusters.size() + 1;
                firstClusters.put(number, cluster);
                // The first cluster is passed as block index cluster minus 2, matching readBlock's
                // numbering.
                listener.onNodeFound(number, name, path + "/" + name, ResultCode.Success.getCode(), (int) (cluster - 2), size);
            }
        }
    }

    /** The 8.3 name; the first letter of a deleted one is lost and shows as '_'. */
    private static String shortName(byte[] dir, int at) {
        String base = new String(dir, at, 8, StandardCharsets.US_ASCII).trim();
        String ext = new String(dir, at + 8, 3, StandardCharsets.US_ASCII).trim();
        if ((dir[at] & 0xff) == DELETED) {
            base = "_" + base.substring(1);
        }
        return ext.isEmpty() ? base : base + "." + ext;
    }

    /** The blocks of a deleted file: as many clusters as its size takes, from its first one. */
    @Override
    public long enumerateBlocks(int number, long contentSize, EnumBlockListener listener) {
        Long first = firstClusters.get(number);
        if (first == null) {
            // A number not issued by the latest scan gives no blocks.
            return 0;
        }
        // Example: a 10000-byte file with 4096-byte clusters needs (10000 + 4095) / 4096 = 3
        // blocks; a 0-byte file needs none.
        long count = (contentSize + clusterSize - 1) / clusterSize;
        // Blocks past the last cluster are not reported, though the returned count still covers
        // the full size.
        for (long i = 0; i < count && first - 2 + i < clusterCount; i++) {
            listener.onEnumBlock(first - 2 + i, i);
        }
        return count;
    }
}
