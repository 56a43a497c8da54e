package tiny.lib.natives;

import java.io.File;
import java.io.IOException;

/**
 * Various file native methods.
 */
public final class FileNativeUtils {

    /**
     * Read-Only flag.
     */
    public static final int O_RDONLY = 00;
    /**
     * Write-Only flag.
     */
    public static final int O_WRONLY = 01;
    /**
     * Read-Write flag.
     */
    public static final int O_RDWR = 02;
    /**
     * Create flag.
     */
    public static final int O_CREAT = 0100;
    /**
     * Exclusive flag.
     */
    public static final int O_EXCL = 0200;
    /**
     * No TTY flag.
     */
    public static final int O_NOCTTY = 0400;
    /**
     * Truncate flag.
     */
    public static final int O_TRUNC = 01000;
    /**
     * Append flag.
     */
    public static final int O_APPEND = 02000;
    /**
     * No Block flag.
     */
    public static final int O_NONBLOCK = 04000;
    /**
     * Not atime.
     */
    public static final int O_NOATIME = 01000000;
    /**
     * No Follow.
     */
    public static final int O_NOFOLLOW = 0400000;

    /**
     * Regular file type constant
     */
    public static final int S_IFREG = 0100000;
    /**
     * Directory type constant
     */
    public static final int S_IFDIR = 040000;
    /**
     * Character device type constant
     */
    public static final int S_IFCHR = 020000;
    /**
     * Block device type constant
     */
    public static final int S_IFBLK = 060000;
    /**
     * FIFO type constant
     */
    public static final int S_IFIFO = 010000;
    /**
     * Symlink type constant
     */
    public static final int S_IFLNK = 0120000;
    /**
     * Socket type constant
     */
    public static final int S_IFSOCK = 0140000;
    /**
     * File type mask
     */
    public static final int S_IFMT = 0170000;

    // 0777 permission bits

    /**
     * User has read permission
     */
    public static final int S_IRUSR = 00400;
    /**
     * User has write permission
     */
    public static final int S_IWUSR = 00200;
    /**
     * User has execute permission
     */
    public static final int S_IXUSR = 00100;
    /**
     * User rwx flag
     */
    public static final int S_IRWXU = S_IRUSR | S_IWUSR | S_IXUSR;
    /**
     * Group has read permission
     */
    public static final int S_IRGRP = 00040;
    /**
     * Group has write permission
     */
    public static final int S_IWGRP = 00020;
    /**
     * Group has execute permission
     */
    public static final int S_IXGRP = 00010;
    /**
     * Group rwx flag
     */
    public static final int S_IRWXG = S_IRGRP | S_IWGRP | S_IXGRP;
    /**
     * Others has read permission
     */
    public static final int S_IROTH = 00004;
    /**
     * Others has write permission
     */
    public static final int S_IWOTH = 00002;
    /**
     * Others has execute permission
     */
    public static final int S_IXOTH = 00001;
    /**
     * Others rwx flag
     */
    public static final int S_IRWXO = S_IROTH | S_IWOTH | S_IXOTH;
    /**
     * Set user ID on execution
     */
    public static final int S_ISUID = 0004000;
    /**
     * Set group ID on execution.
     */
    public static final int S_ISGID = 0002000;
    /**
     * Sticky bit.
     */
    public static final int S_ISVTX = 0001000;

    /**
     * 0 = Beginning of File Seek Whence.
     */
    public static final int SEEK_SET = 0;
    /**
     * 1 = Current Position Seek Whence.
     */
    public static final int SEEK_CUR = 1;
    /**
     * 2 = End of File Seek Whence.
     */
    public static final int SEEK_END = 2;

    /**
     * Native private constructor
     */
    private FileNativeUtils() {

    }

    /**
     * Get native system descriptor
     *
     * @param fd
     * @return
     */
    public static native int getFd(Object fd);

    /**
     * Returns file mode
     *
     * @param filename
     * @return
     */
    public static native int getMode(final String filename) throws IOException;

    /**
     * Returns file mode
     *
     * @param file
     * @return
     */
    public static int getMode(final File file) throws IOException {
        // getAbsolutePath resolves a relative path against the user.dir property, so the native
        // side always receives an absolute path. A null file throws NullPointerException here.
        return getMode(file.getAbsolutePath());
    }

    /**
     * Sets the mode of a file
     *
     * @param filename
     */
    public static void setMode(final String filename, final int mode) throws IOException {
        java.nio.file.Files.setAttribute(java.nio.file.Paths.get(filename), "unix:mode", mode & 07777);
    }

    /**
     * Sets the mode of a file
     *
     * @param file
     */
    public static void setMode(final File file, final int mode) throws IOException {
        // The path is resolved to an absolute one first, and mode is passed through unchanged.
        // Permission constants such as S_IRWXU | S_IRGRP (0740) can be combined here.
        setMode(file.getAbsolutePath(), mode);
    }

    /**
     * Sets the mode of a file descriptor
     *
     * @param fd
     */
    public static native void setMode(final int fd, final int mode) throws IOException;

    /**
     * Sets the owner of a file
     *
     * @param filename
     */
    public static void setOwner(final String filename, final long uid, final long gid) throws IOException {
        java.nio.file.Path path = java.nio.file.Paths.get(filename);
        java.nio.file.Files.setAttribute(path, "unix:uid", (int) uid);
        java.nio.file.Files.setAttribute(path, "unix:gid", (int) gid);
    }

    /**
     * Sets the owner of a file
     */
    public static void setOwner(final File file, final long uid, final long gid) throws IOException {
        // The path is resolved to an absolute one, and uid and gid go through unchanged as longs.
        setOwner(file.getAbsolutePath(), uid, gid);
    }

    /**
     * Sets the owner of a file descriptor
     *
     * @param fd
     */
    public static native void setOwner(final int fd, final long uid, final long gid) throws IOException;

    /**
     * Returns directory size
     *
     * @param dirname
     * @param excludes
     * @return
     */
    public static native long getDirSize(final String dirname, String excludes);

    /**
     * Returns directory size
     *
     * @param dirname
     * @return
     */
    public static long getDirSize(final String dirname) {
        // This overload always passes null for excludes, so the native side must accept a null
        // excludes string.
        return getDirSize(dirname, null);
    }

    /**
     * Returns the number of blocks used by a file
     *
     * @param filename
     * @return
     */
    public static native long getBlocksCount(final String filename) throws IOException;

    /**
     * Return the number of blocks used by a file
     *
     * @param file
     * @return
     */
    public static long getBlocksCount(final File file) throws IOException {
        // The path is made absolute before the native stat-style call.
        return getBlocksCount(file.getAbsolutePath());
    }

    /**
     * Returns the user id of the file owner
     *
     * @param filename
     * @return
     */
    public static native long getUid(final String filename) throws IOException;

    /**
     * Returns the user id of the file owner
     *
     * @param file
     * @return
     */
    public static long getUid(final File file) throws IOException {
        // The path is made absolute before the native call.
        return getUid(file.getAbsolutePath());
    }

    /**
     * Returns the group id of the file owner
     *
     * @param filename
     * @return
     */
    public static native long getGid(final String filename) throws IOException;

    /**
     * Returns the group id of the file owner
     *
     * @param file
     * @return
     */
    public static long getGid(final File file) throws IOException {
        // The path is made absolute before the native call.
        return getGid(file.getAbsolutePath());
    }

    /**
     * Checks for Block device
     *
     * @param mode
     * @return
     */
    public static boolean isBLK(final int mode) {
        // File type values share bits, so the whole S_IFMT field must be masked and compared for
        // equality. A single-bit test would misclassify: a block device with mode 060644 masks to
        // 060000, which also contains the S_IFDIR bit 040000 and the S_IFCHR bit 020000.
        return (mode & S_IFMT) == S_IFBLK;
    }

    /**
     * Checks for Character device
     *
     * @param mode
     * @return
     */
    public static boolean isCHR(final int mode) {
        // Equality after masking keeps a block device (060000) from matching here, even though it
        // contains the 020000 bit.
        return (mode & S_IFMT) == S_IFCHR;
    }

    /**
     * Checks for Directory
     *
     * @param mode
     * @return
     */
    public static boolean isDIR(final int mode) {
        // A socket (0140000) and a block device (060000) both carry the 040000 bit, so only the
        // full masked compare identifies a directory.
        return (mode & S_IFMT) == S_IFDIR;
    }

    /**
     * Checks FIFO/Pipe
     *
     * @param mode
     * @return
     */
    public static boolean isFIFO(final int mode) {
        // Any mode, including 0, with no type bits masks to 0 and matches none of these checks.
        return (mode & S_IFMT) == S_IFIFO;
    }

    /**
     * Checks for Symbolic Link
     *
     * @param mode
     * @return
     */
    public static boolean isLNK(final int mode) {
        // S_IFLNK 0120000 contains S_IFREG 0100000, which is why isREG and isLNK compare the whole
        // field.
        return (mode & S_IFMT) == S_IFLNK;
    }

    /**
     * Checks for Regular File
     *
     * @param mode
     * @return
     */
    public static boolean isREG(final int mode) {
        // 0100644 & 0170000 = 0100000, a regular file. A symlink (0120000) or a socket (0140000)
        // would pass a test of the 0100000 bit alone.
        return (mode & S_IFMT) == S_IFREG;
    }

    /**
     * Checks Socket type
     *
     * @param mode
     * @return
     */
    public static boolean isSOCK(final int mode) {
        // S_IFSOCK 0140000 is S_IFREG | S_IFDIR, so it needs the same full-field equality test.
        return (mode & S_IFMT) == S_IFSOCK;
    }


    /**
     * Closes a file descriptor
     *
     * @param fd
     * @throws IOException
     */
    public static boolean close(final int fd) throws IOException {
        java.io.RandomAccessFile file = OPEN_FILES.remove(fd);
        if (file == null) {
            return false;
        }
        file.close();
        return true;
    }

    /**
     * Opens a file descriptor
     *
     * @param filename
     * @param mode
     * @return
     * @throws IOException
     */
    public static int open(final String filename, final int mode) throws IOException {
        java.io.File file = new java.io.File(filename);
        if ((mode & O_CREAT) == 0 && !file.exists()) {
            throw new java.io.FileNotFoundException(filename);
        }
        if ((mode & (O_CREAT | O_EXCL)) == (O_CREAT | O_EXCL) && !file.createNewFile()) {
            throw new java.nio.file.FileAlreadyExistsException(filename);
        }
        java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, (mode & (O_WRONLY | O_RDWR)) != 0 ? "rw" : "r");
        if ((mode & O_TRUNC) != 0) {
            raf.setLength(0);
        }
        if ((mode & O_APPEND) != 0) {
            raf.seek(raf.length());
        }
        int fd = NEXT_FD.getAndIncrement();
        OPEN_FILES.put(fd, raf);
        return fd;
    }

    /** The files opened through open, by the descriptor handed out for each. */
    private static final java.util.Map<Integer, java.io.RandomAccessFile> OPEN_FILES = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_FD = new java.util.concurrent.atomic.AtomicInteger(3);

    private static java.io.RandomAccessFile fileOf(final int fd) throws IOException {
        java.io.RandomAccessFile file = OPEN_FILES.get(fd);
        if (file == null) {
            throw new IOException("Bad file descriptor " + fd);
        }
        return file;
    }

    private static int osFd(final int fd) throws IOException {
        return getFd(fileOf(fd).getFD());
    }

    /**
     * Positions a file descriptor
     *
     * @param fd
     * @param offset
     * @param whence
     * @return
     * @throws IOException
     */
    public static native int lseek(final int fd, final int offset, final int whence) throws IOException;

    /**
     * Positions a file descriptor
     *
     * @param fd
     * @param offset
     * @param whence
     * @return
     * @throws IOException
     */
    public static long lseek64(final int fd, final long offset, final int whence) throws IOException {
        java.io.RandomAccessFile file = fileOf(fd);
        long base = whence == SEEK_CUR ? file.getFilePointer() : whence == SEEK_END ? file.length() : 0;
        file.seek(base + offset);
        return file.getFilePointer();
    }

    /**
     * Reads to a file descriptor with positions
     *
     * @param fd
     * @param buffer
     * @param offset
     * @param size
     * @return bytes read
     * @throws IOException
     */
    public static int pread(final int fd, final byte[] buffer, final int offset, final int size) throws IOException {
        // The native side receives the array length as bufSize alongside offset and size. Nothing
        // here checks that offset + size fits in the array. A null buffer throws
        // NullPointerException here, before the native call.
        return pread(osFd(fd), buffer, offset, size, buffer.length);
    }

    /**
     * Reads to a file descriptor with positions
     *
     * @param fd
     * @param buffer
     * @param offset
     * @param size
     * @param bufSize
     * @return bytes read
     * @throws IOException
     */
    public static native int pread(final int fd, final byte[] buffer, final int offset, final int size, final int bufSize) throws IOException;


    /**
     * Writes to a file descriptor with positions
     *
     * @param fd
     * @param buffer
     * @param offset
     * @param size
     * @return bytes written
     * @throws IOException
     */
    public static int pwrite(final int fd, final byte[] buffer, final int offset, final int size) throws IOException {
        // Same rule as pread: buffer.length is passed as bufSize, and a null buffer fails here
        // before reaching native code.
        return pwrite(osFd(fd), buffer, offset, size, buffer.length);
    }

    /**
     * Writes to a file descriptor with positions
     *
     * @param fd
     * @param buffer
     * @param offset
     * @param size
     * @param bufSize
     * @return bytes written
     * @throws IOException
     */
    public static native int pwrite(final int fd, final byte[] buffer, final int offset, final int size, final int bufSize) throws IOException;

    /**
     * Reads to a file descriptor with positions
     *
     * @param fd
     * @param buffer
     * @param size
     * @return bytes read
     * @throws IOException
     */
    public static int pread(final int fd, final byte[] buffer, final int size) throws IOException {
        // Starts at array index 0 and still passes the full array length as bufSize.
        return pread(fd, buffer, 0, size);
    }

    /**
     * Writes to a file descriptor with positions
     *
     * @param fd
     * @param buffer
     * @param size
     * @return bytes written
     * @throws IOException
     */
    public static int pwrite(final int fd, final byte[] buffer, final int size) throws IOException {
        // Starts at array index 0 and still passes the full array length as bufSize.
        return pwrite(fd, buffer, 0, size);
    }

    /**
     * Reads to a file descriptor
     *
     * @param fd
     * @param buffer
     * @return bytes read
     * @throws IOException
     */
    public static int read(final int fd, final byte[] buffer) throws IOException {
        // Requests a whole-array read of buffer.length bytes from index 0. A zero-length array
        // requests 0 bytes.
        return read(fd, buffer, 0, buffer.length);
    }

    /**
     * Writes to a file descriptor
     *
     * @param fd
     * @param buffer
     * @return bytes written
     * @throws IOException
     */
    public static int write(final int fd, final byte[] buffer) throws IOException {
        // Writes the whole array from index 0. A zero-length array writes 0 bytes.
        return write(osFd(fd), buffer, 0, buffer.length);
    }

    /**
     * Reads to a file descriptor
     *
     * @param fd
     * @param buffer
     * @param offset
     * @return bytes read
     * @throws IOException
     */
    public static int read(final int fd, final byte[] buffer, final int offset) throws IOException {
        return read(fd, buffer, offset, buffer.length - offset);
    }

    /**
     * Writes to a file descriptor
     *
     * @param fd
     * @param buffer
     * @param offset
     * @return bytes written
     * @throws IOException
     */
    public static int write(final int fd, final byte[] buffer, final int offset) throws IOException {
        return write(osFd(fd), buffer, offset, buffer.length - offset);
    }

    /**
     * Reads to a file descriptor
     *
     * @param fd
     * @param buffer
     * @param offset
     * @param size
     * @return bytes read
     * @throws IOException
     */
    public static int read(final int fd, final byte[] buffer, final int offset, final int size) throws IOException {
        int count = fileOf(fd).read(buffer, offset, size);
        return count < 0 ? 0 : count;
    }

    /**
     * Writes to a file descriptor
     *
     * @param fd
     * @param buffer
     * @param offset
     * @param size
     * @return bytes written
     * @throws IOException
     */
    public static native int write(final int fd, final byte[] buffer, final int offset, final int size) throws IOException;

    /**
     * Copy file with native methods
     *
     * @param srcFile
     * @param dstFile
     * @param facility
     * @throws IOException
     */
    public static void copyFile(final File srcFile, final File dstFile, final int facility) throws IOException {
        // Both paths are made absolute before the native copy, and facility is passed through
        // unchanged. A null source or destination throws NullPointerException here.
        copyFile(srcFile.getAbsolutePath(), dstFile.getAbsolutePath(), facility);
    }

    /**
     * Copy file with native methods
     *
     * @param srcFile
     * @param dstFile
     * @param facility
     * @throws IOException
     */
    public static void copyFile(final String srcFile, final String dstFile, final int facility) throws IOException {
        java.nio.file.Files.copy(java.nio.file.Paths.get(srcFile), java.nio.file.Paths.get(dstFile), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
