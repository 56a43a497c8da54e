/*
 * Filter for the storage walk that keeps every directory but only files under 500 MB, so larger
 * files are neither read nor counted in progress.
 */
package fennevio.apps.undelete.ui.fragments.images;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import tiny.lib.kt.actions.UnitConversions;

final class SmallFileFilter extends Lambda implements Function1 {
	public static final SmallFileFilter INSTANCE = new SmallFileFilter();

	@Override
	public Object invoke(Object o) {
		return this.invoke((File) o);
	}

	public final boolean invoke(@NotNull File it) {
		// Directories pass whatever their size; a file of exactly 500 MB is dropped because the
		// test is strict.
		return it.isDirectory() || it.length() < UnitConversions.megabytesToBytes(500);
	}

	SmallFileFilter() {
		super(1);
	}
}
