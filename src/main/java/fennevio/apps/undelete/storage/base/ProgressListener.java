/*
 * Progress callback for inode scanning; step takes one of the three phase values below.
 */
package fennevio.apps.undelete.storage.base;

public interface ProgressListener {
    int EXT_INODE_PASS_1 = 1;
    int EXT_INODE_PASS_2 = 2;
    int EXT_INODE_EXAMINE = 3;

    void onProgress(final long l1, final long l, final int step, long speed);
}
