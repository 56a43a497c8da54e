/*
 * Low-level access to a filesystem image: journal reading, block state, block reads and writes,
 * inode scanning, block enumeration per node, mounting, and the calls that start and end its use.
 */
package fennevio.apps.undelete.storage.base;

public interface FileSystem {

    boolean readJournal();

    int getBlockState(long blockNumber);

    long enumerateBlocks(final int ino, final long contentSize, EnumBlockListener listener);

    boolean scanInodes(NodeFoundListener nodeFoundListener, ProgressListener progressListener);

    int mount(String device, String directory, int mount_ro, int ft_options, int m_options);

    long getBlockSize();

    long getBlocksCount();

    boolean isWriteable();

    boolean readBlock(long block, byte[] dest);

    boolean writeBlock(long blockNumber, byte[] source);

    void flush();

    void close();

    boolean initialize();

}
