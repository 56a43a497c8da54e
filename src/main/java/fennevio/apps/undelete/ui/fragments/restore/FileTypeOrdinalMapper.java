/*
 * A stateless one-argument function that maps a FileType to its enum ordinal. Its single shared
 * instance can be passed wherever a Function1 is expected; invoke casts the argument and delegates
 * to toOrdinal.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.storage.FileType;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class FileTypeOrdinalMapper extends Lambda implements Function1 {

    public static final FileTypeOrdinalMapper instance = new FileTypeOrdinalMapper();

    public final int toOrdinal(@NotNull FileType it) {
        return it.ordinal();
    }


    @Override
    public Object invoke(Object type) {
        return toOrdinal((FileType) type);
    }

    FileTypeOrdinalMapper() {
        super(1);
    }
}
