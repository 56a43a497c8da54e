/*
 * File helpers: a guess at whether a path could be written, and a weak-reference wrapper.
 */
package tiny.lib.kt.actions;

import java.io.File;
import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class FileExtensions {
	static public final boolean canPossiblyWrite(@NotNull File canPossiblyWrite) {
		Intrinsics.checkNotNullParameter(canPossiblyWrite, "$this$canPossiblyWrite");

		// the nearest existing file or ancestor decides
		for(File file = canPossiblyWrite; file != null; file = file.getParentFile()) {
			if (file.exists()) {
				// For example, with /data/x/new.txt where only /data/x exists, the answer is
				// /data/x's canWrite.
				return file.canWrite();
			}
		}
		// Reached when neither the file nor any ancestor exists. A bare relative name such as
		// new.txt has no parent file, so it ends here unless the file itself exists.
		return false;
	}

	@NotNull
	static public final <T> WeakReference<T> weakRef(T weakRef) {
		return new WeakReference<>(weakRef);
	}
}
