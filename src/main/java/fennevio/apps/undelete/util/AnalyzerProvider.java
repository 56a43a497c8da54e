/*
 * Contract for a factory that builds a FileAnalyzer for a given FileType with an Android Context,
 * and reports the file extensions it handles as a non-null array.
 */
package fennevio.apps.undelete.util;

import android.content.Context;

import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.FileAnalyzer;

import org.jetbrains.annotations.NotNull;

public interface AnalyzerProvider {
   @NotNull
   FileAnalyzer createAnalyzer(@NotNull Context context, @NotNull FileType fileType);

   @NotNull
   String[] getSupportedExtensions();
}
