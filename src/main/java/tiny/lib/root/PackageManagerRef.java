package tiny.lib.root;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The package manager of the context it was made with.
 */
public class PackageManagerRef {

	private final PackageManager packageManager;

	public PackageManagerRef(Context context) {
		this.packageManager = context.getPackageManager();
	}

	public PackageManager getPackageManager() {
		return packageManager;
	}
}
