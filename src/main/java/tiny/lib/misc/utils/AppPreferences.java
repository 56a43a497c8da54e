package tiny.lib.misc.utils;

import android.content.Context;
import android.content.res.Resources;

import tiny.lib.misc.licensing.LicenseHelper;

/**
 * Values an app may override through its resources: each key is the name of a string or integer
 * resource, and a missing resource gives the default.
 */
public final class AppPreferences {

	private AppPreferences() {
	}

	public static int resolveResourceId(Context ctx, String type, String name) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	/**
	 * The id of a "R.type.name" reference, 0 where there is none.
	 */
	public static int resolveId(Context ctx, String reference) {
		int[] ids = new int[1];
		LicenseHelper.resolveResources(ctx, new String[] { reference }, ids);
		return ids[0];
	}

	public static String getString(Context ctx, String key, String def) {
		int id = resolveResourceId(ctx, "string", key);
		return id != 0 ? ctx.getString(id) : def;
	}

	public static String getString(Context ctx, String key, String def, Object... args) {
		String value = getString(ctx, key, def);
		return value == null ? null : String.format(value, args);
	}

	public static String getStringValue(Context ctx, String key, String def) {
		return getString(ctx, key, def);
	}

	public static int getInt(Context ctx, String key, int def) {
		int id = resolveResourceId(ctx, "integer", key);
		return id != 0 ? ctx.getResources().getInteger(id) : def;
	}

	/**
	 * Density-independent pixels to pixels.
	 */
	public static int formatCount(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
