/*
 * Builds a list thumbnail from an EPUB file's cover image. The file is parsed as an EPUB book from
 * the default storage source, and its cover is decoded, resampled and wrapped in a BitmapDrawable.
 * A parse or decode failure is only logged. Non-EPUB files, books without a cover and failed
 * decodes fall back to the base loader's thumbnail.
 */
package fennevio.apps.undelete.ui.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.util.AppStorage;
import fennevio.apps.undelete.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;

import nl.siegmann.epublib.domain.Resource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.kt.actions.UnitConversions;

/**
 * Loads the cover image of EPUB files as their thumbnail
 */

public final class EpubThumbnailLoader extends BaseFileObjectLoader {
    public EpubThumbnailLoader(@NotNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    protected Drawable loadThumbnail(@NotNull FileObject params) {
        if(params.getFileType() == FileType.EPUB) {
            // Exceptions from opening or closing this stream reach the outer catch. Everything
            // thrown inside the inner try, errors included, is caught and logged there instead.
            try( InputStream in = params.openInputStream( AppStorage.Companion.getDefault().getSource() )) {
                try {
                    nl.siegmann.epublib.domain.Book book = new nl.siegmann.epublib.epub.EpubReader().readEpub(new fennevio.apps.undelete.storage.io.FileObjectInputStream(AppStorage.Companion.getDefault().getSource(), params, ""), "UTF-8");
                    Resource res = book.getCoverImage();

                    if(res != null) {
                        // Both target dimensions come from UnitConversions.formatCount(40). A null
                        // result falls through to the base thumbnail.
                        Bitmap b = FileUtils.decodeAndResample(res.getData(), params, UnitConversions.formatCount(40), UnitConversions.formatCount(40));

                        if (b != null) {
                            return new BitmapDrawable( b );
                        }
                    }
                } catch (Throwable e) {
                    LogExtensions.logDebugSelf(this, "decodeThumbnail", e);
                }
            } catch (IOException | android.os.RemoteException e) {
                // errors of the stream itself are passed on unchanged
                throw sneakyThrow(e);
            }
        }

        return super.loadThumbnail(params);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception propagates with its own
        // type. The caller's throw is never reached and only satisfies the compiler.
        throw (T) thrown;
    }
}
