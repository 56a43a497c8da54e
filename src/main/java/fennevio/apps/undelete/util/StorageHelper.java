package fennevio.apps.undelete.util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The categories one scan screen looks for: those of a deep, generic or shred scan, or all of them.
 */
public final class StorageHelper {
	private final Set<String> deepScan = new LinkedHashSet<>();
	private final Set<String> generic = new LinkedHashSet<>();
	private final Set<String> shred = new LinkedHashSet<>();
	private boolean all;

	public void addDeepScanCategory(String category) {
		deepScan.add(category);
	}

	public void addGenericCategory(String category) {
		generic.add(category);
	}

	public void addShredCategory(String category) {
		shred.add(category);
	}

	public void enableAll() {
		all = true;
	}
}
