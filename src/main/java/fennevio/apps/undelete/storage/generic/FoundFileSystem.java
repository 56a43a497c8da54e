package fennevio.apps.undelete.storage.generic;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fennevio.apps.undelete.storage.base.FileSystem;
import jnr.ffi.Pointer;
import ru.serce.jnrfuse.ErrorCodes;
import ru.serce.jnrfuse.FuseFillDir;
import ru.serce.jnrfuse.FuseStubFS;
import ru.serce.jnrfuse.struct.FileStat;
import ru.serce.jnrfuse.struct.FuseFileInfo;
import tiny.lib.log.TinyLogger;

/**
 * The file system of found files, mounted through FUSE: each found file is read from the device's
 * blocks under the name FileObject.formatPath gives it, "0:block:offset:size[.ext]" for a deep-scan
 * find (contiguous blocks from block, starting offset bytes into it) and "1:number:0:size[.ext]"
 * for a fast-scan find (the blocks the file system enumerates for that number).
 */
public class FoundFileSystem extends FuseStubFS {

    private static final Pattern NAME = Pattern.compile("/([01]):(\\d+):(\\d+):(\\d+)(\\.[^/-]*)?");

    private final FileSystem device;

    /** The found files located so far, by path: each read of a file would otherwise locate it again. */
    private final Map<String, Found> located = new ConcurrentHashMap<>();

    private FoundFileSystem(FileSystem device) {
        this.device = device;
    }

    /** 0 once the found files of device are mounted read-only on target. */
    public static int mount(FileSystem device, String target) {
        try {
            new FoundFileSystem(device).mount(Paths.get(target), false, false, new String[] {"-o", "ro,allow_other"});
            return 0;
        } catch (RuntimeException e) {
            TinyLogger.error("FoundFileSystem", "mount()", e);
            return -1;
        }
    }

    /** A found file: its size, and its bytes from offset on in its blocks. */
    private static class Found {
        long first;
        long[] blocks;
        long offset;
        long size;

        long block(int index) {
            return blocks == null ? first + index : blocks[index];
        }
    }

    /** The found file a path names, or null. */
    private Found locate(String path) {
        return located.computeIfAbsent(path, this::find);
    }

    private Found find(String path) {
        Matcher m = NAME.matcher(path);
        if (!m.matches()) {
            return null;
        }
        Found found = new Found();
        found.first = Long.parseLong(m.group(2));
        found.offset = Long.parseLong(m.group(3));
        found.size = Long.parseLong(m.group(4));
        long blockSize = device.getBlockSize();
        if (m.group(1).equals("0")) {
            return found.first + (found.offset + found.size + blockSize - 1) / blockSize > device.getBlocksCount() ? null : found;
        }
        final List<Long> blocks = new ArrayList<>();
        device.enumerateBlocks((int) found.first, found.size, (block, index) -> blocks.add(block));
        if (blocks.isEmpty()) {
            return null;
        }
        found.blocks = new long[blocks.size()];
        for (int i = 0; i < blocks.size(); i++) {
            found.blocks[i] = blocks.get(i);
        }
        found.size = Math.min(found.size, blocks.size() * blockSize);
        return found;
    }

    @Override
    public int getattr(String path, FileStat stat) {
        if (path.equals("/")) {
            stat.st_mode.set(FileStat.S_IFDIR | 0755);
            stat.st_nlink.set(2);
            return 0;
        }
        Found found = locate(path);
        if (found == null) {
            return -ErrorCodes.ENOENT();
        }
        stat.st_mode.set(FileStat.S_IFREG | 0444);
        stat.st_nlink.set(1);
        stat.st_size.set(found.size);
        return 0;
    }

    @Override
    public int open(String path, FuseFileInfo fi) {
        return locate(path) == null ? -ErrorCodes.ENOENT() : 0;
    }

    @Override
    public int readdir(String path, Pointer buf, FuseFillDir filter, long offset, FuseFileInfo fi) {
        if (!path.equals("/")) {
            return -ErrorCodes.ENOENT();
        }
        filter.apply(buf, ".", null, 0);
        filter.apply(buf, "..", null, 0);
        return 0;
    }

    @Override
    public int read(String path, Pointer buf, long size, long offset, FuseFileInfo fi) {
        Found found = locate(path);
        if (found == null) {
            return -ErrorCodes.ENOENT();
        }
        int blockSize = (int) device.getBlockSize();
        byte[] block = new byte[blockSize];
        long end = Math.min(found.size, offset + size);
        int done = 0;
        for (long at = offset; at < end; ) {
            long pos = found.offset + at;
            int index = (int) (pos / blockSize);
            if (!device.readBlock(found.block(index), block)) {
                return done > 0 ? done : -ErrorCodes.EIO();
            }
            int from = (int) (pos % blockSize);
            int n = (int) Math.min(blockSize - from, end - at);
            buf.put(done, block, from, n);
            done += n;
            at += n;
        }
        return done;
    }
}
