package tiny.lib.natives;

/**
 * Static bindings to the native library named by LIBRARY_NAME. Nothing in this class loads it
 * automatically, so loadLibrary must run before any native method here is called. Permission
 * constants repeat the values in FileNativeUtils.
 */
public final class NativeUtils {

    /**
     * Library name.
     */
    public static final String LIBRARY_NAME = "nutils";

    /**
     * An extremely simple visitor interface that can be used to iterate over
     * running processes using visitProcesses().
     */
    public interface ProcessVisitor {
        /**
         * Called for a running process, with a pid and cmdline.
         */
        public boolean onVisit(int pid, String cmdline);
    }

    /**
     * rwx user flag
     */
    public static final int S_IRWXU = 00700;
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
     * rwx group flag
     */
    public static final int S_IRWXG = 00070;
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
     * rwx other flag
     */
    public static final int S_IRWXO = 00007;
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
     * Loads library
     */
    public static void loadLibrary() {
        // System.loadLibrary maps the name to the platform file name and searches
        // java.library.path. It throws UnsatisfiedLinkError if the library is not found. Repeat
        // calls from the same class loader do not load it again.
        System.loadLibrary(LIBRARY_NAME);
    }

    /**
     * Sets the file mode creation mask
     *
     * @param mask
     * @return
     */
    public static native int umask(final int mask);

    /**
     * Kill processes by name
     *
     * @param pName
     * @param signum
     * @return
     */
    public static native int killAll(final String pName, final int signum);

    /**
     * Rename a file
     *
     * @param oldFile
     * @param newFile
     * @return
     */
    public static native int rename(final String oldFile, final String newFile);

    /**
     * Chmod a file.
     *
     * @param fileName
     * @param mode
     * @return
     */
    public static boolean chmodFile(final String fileName, final int mode) {
        try {
            FileNativeUtils.setMode(fileName, mode);
            return true;
        } catch (java.io.IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Chown a file.
     *
     * @param fileName
     * @param usr
     * @param grp
     */
    public static boolean chownFile(final String fileName, final int usr, final int grp) {
        try {
            FileNativeUtils.setOwner(fileName, usr, grp);
            return true;
        } catch (java.io.IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Stats the mode of a file.
     *
     * @param fileName
     * @return
     */
    public static native int statMode(final String fileName);

    /**
     * Return the user id of a file's owner.
     *
     * @param fileName
     * @return
     */
    public static native int getFileUserId(final String fileName);

    /**
     * Return the group id of a file.
     *
     * @param fileName
     * @return
     */
    public static native int getFileGroupId(final String fileName);

    /**
     * Get current process user ID.
     *
     * @return
     */
    public static native int getUid();

    /**
     * Get currect processe effective ID.
     *
     * @return
     */
    public static native int getEUid();

    /**
     * Set current processe eff ID.
     *
     * @param euid Effectice ID
     * @return
     */
    public static native boolean setEUid(final int euid);

    /**
     * Sets the real and effective user IDs of the calling process.
     *
     * @param ruid Real id
     * @param euid Efectice id
     * @return
     */
    public static native boolean setREUid(final int ruid, final int euid);

    /**
     * Set a general user ID to current process.
     *
     * @param ruid Real id
     * @param euid Effective id
     * @param suid Saved id
     * @return
     */
    public static native boolean setUid(final int ruid, final int euid, final int suid);

    /**
     * This typed wrapper limits callers to ProcessVisitor even though the native entry point
     * accepts any Object. A visitor is called with a pid and cmdline for each running process.
     */
    public static boolean visitProcesses(ProcessVisitor processVisitor) {
        return nativeVisitProcesses(processVisitor);
    }

    /**
     * Because the parameter is Object, the compiler does not tie the name or signature of onVisit
     * (int, String) returning boolean to the native side. Renaming it fails only at run time.
     */
    private native static boolean nativeVisitProcesses(Object processVisitor);

}
