package fennevio.apps.undelete.content;

import android.net.Uri;

import fennevio.apps.undelete.storage.FileObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Content provider for recovered files. Its URIs have the form prefix, then file kind, then "/",
 * then file name.
 */
public final class FileObjectContentProvider extends BaseFileObjectContentProvider {

    @NotNull
    public static final Companion Companion = new Companion(null);
    @NotNull
    private static final String uriPrefix = "content://fennevio.apps.undelete.fs.content/";

    public static final String getUriPrefix() {
        return uriPrefix;
    }

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final String getUriPrefix() {
            return FileObjectContentProvider.getUriPrefix();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final Uri toUri(@NotNull FileObject file) {
            Intrinsics.checkNotNullParameter(file, "file");
            Uri uri = Uri.parse(getUriPrefix() + file.getFileKind() + "/" + file.getFileName());
            Intrinsics.checkNotNullExpressionValue(uri, "Uri.parse(\n          \"$C\u2026/${file.generateName()}\")");
            return uri;
        }
    }
}
