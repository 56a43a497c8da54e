/*
 * Callback that receives one pair of long values per enumerated block.
 */
package fennevio.apps.undelete.storage.base;

public interface EnumBlockListener {
    void onEnumBlock(long first, long end);
}
