/*
 * Lookup table indexed by FileType ordinal, where FOLDER maps to 1 and every other type stays 0,
 * so a switch can branch on folders.
 */
package fennevio.apps.undelete.ui;

import fennevio.apps.undelete.storage.FileType;

public final class FileTypeMappings {
    public static final int[] $SwitchMap$fennevio$apps$undelete$storage$FileType = new int[FileType.values().length];

    static {
        $SwitchMap$fennevio$apps$undelete$storage$FileType[FileType.FOLDER.ordinal()] = 1;
    }
}
