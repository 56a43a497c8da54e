/*
 * Callback invoked once per node found by scanInodes, carrying its number, names, status code and
 * size.
 */
package fennevio.apps.undelete.storage.base;

public interface NodeFoundListener {

    void onNodeFound(final int number, final String originalName,
                     final String fullPath, int resultCode, final int fs_block,
                     final long contentSize);
}
