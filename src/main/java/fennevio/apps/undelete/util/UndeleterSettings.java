/*
 * Most getters read a key from the default SharedPreferences on each call, and the setters that
 * store anything write with apply(), so the singleton keeps no state of its own. FileIndex uses
 * the sort, size-limit, show-hidden and EXIF-only values to pick and order the found files it
 * lists. It uses the backup path as the restore folder when none is chosen. Ad consent is kept by
 * ConsentInformation rather than in these preferences, and premium follows the ad-free check.
 */
package fennevio.apps.undelete.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.context.AppContext;
import tiny.lib.misc.licensing.LicenseHelper;
import fennevio.apps.undelete.storage.FileObject;

/**
 * The app's settings, kept in the default shared preferences. Being ad-free, or premium, follows
 * LicenseHelper's check of the key package "fennevio.apps.undelete.key".
 */
public final class UndeleterSettings implements AppSettings {

	@NotNull
	public static final UndeleterSettings instance = new UndeleterSettings();

	private UndeleterSettings() {
	}

	/**
	 * The preferences are looked up on every call, so values written with apply() are read back at
	 * once without a field here.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
	}

	/** True while LicenseHelper's key check licenses the app. */
	@Override
	public boolean isAdFree() {
		return LicenseHelper.isLicensed();
	}

	@Override
	public boolean isPremium() {
		return isAdFree();
	}

	/** Premium comes with the key package only; nothing is stored. */
	@Override
	public void setPremium(boolean premium) {
	}

	@Override
	@NotNull
	public Comparator<FileObject> getFileSorter() {
		// The map is keyed by sort mode, and each entry holds a pair of sorters. For example,
		// sort_mode 3 with no entry falls back to mode 0's pair, and sort_descending true then
		// takes index 1 of it; false takes index 0.
		Map<Integer, Comparator<FileObject>[]> all = SorterFactory.buildSorters(this);
		Comparator<FileObject>[] sorters = all.get(getSortMode());
		if (sorters == null) {
			sorters = all.get(0);
		}
		return sorters[prefs().getBoolean("sort_descending", false) ? 1 : 0];
	}

	@Override
	public void setSortDescending(boolean descending) {
		prefs().edit().putBoolean("sort_descending", descending).apply();
	}

	@Override
	@NotNull
	public String getBackupPath() {
		// This path is fixed, not stored: the Undeleter folder on shared storage.
		// FileIndex.resolvePath falls back to it when the folder given is null or empty.
		return new File(Environment.getExternalStorageDirectory(), "Undeleter").getAbsolutePath();
	}

	@Override
	@NotNull
	public List<AdProvider> getAdProviders() {
		return Collections.emptyList();
	}

	@Override
	public void resetConsent() {
		ConsentInformation.getInstance(AppContext.getContext()).reset();
	}

	@Override
	public void setAdConsent(@NotNull Context context, @NotNull ConsentStatus status) {
		ConsentInformation.getInstance(context).setConsentStatus(status);
	}

	@Override
	public void setSortMode(int sortMode) {
		prefs().edit().putInt("sort_mode", sortMode).apply();
	}

	@Override
	public int getSortMode() {
		// The default is 0, which is also the entry getFileSorter falls back to.
		return prefs().getInt("sort_mode", 0);
	}

	@Override
	public void setSizeLimit(long sizeLimit) {
		prefs().edit().putLong("size_limit", sizeLimit).apply();
	}

	@Override
	public long getSizeLimit() {
		// The default is 0. FileIndex.list skips a found file whose content size is at most this
		// limit. With 1024, a 1024-byte file is hidden and a 1025-byte one is listed; with 0, only
		// empty files are hidden.
		return prefs().getLong("size_limit", 0L);
	}

	@Override
	public void setDarkMode(boolean enabled) {
		prefs().edit().putBoolean("dark_mode", enabled).apply();
	}

	@Override
	public boolean isDarkMode() {
		return prefs().getBoolean("dark_mode", false);
	}

	@Override
	public void setAnalyticsEnabled(boolean enabled) {
		prefs().edit().putBoolean("analytics", enabled).apply();
	}

	@Override
	public boolean isAnalyticsOn() {
		// Analytics, like the pager header and pending review, defaults to on; the other flags
		// here default to off.
		return prefs().getBoolean("analytics", true);
	}

	@Override
	public void setAutoStartScans(boolean enabled) {
		prefs().edit().putBoolean("auto_start_scans", enabled).apply();
	}

	@Override
	public boolean isAutoStartScans() {
		return prefs().getBoolean("auto_start_scans", false);
	}

	/** Whether root was asked for before; the wizard then opens on the restore-type page. */
	public boolean isRootRequested() {
		return prefs().getBoolean("root_requested", false);
	}

	@Override
	public boolean isSyncEnabled() {
		return prefs().getBoolean("sync", false);
	}

	@Override
	public void setSelectedFolder(@Nullable String folder) {
		prefs().edit().putString("selected_folder", folder).apply();
	}

	@Override
	@Nullable
	public String getSelectedFolder() {
		// This is null when no folder has been saved, and passing null to setSelectedFolder
		// removes the key.
		return prefs().getString("selected_folder", null);
	}

	@Override
	public void setShowHidden(boolean showHidden) {
		prefs().edit().putBoolean("show_hidden", showHidden).apply();
	}

	@Override
	public boolean isHiddenIncluded() {
		// False by default, which makes FileIndex.list skip found files whose first block is still
		// allocated.
		return prefs().getBoolean("show_hidden", false);
	}

	@Override
	public boolean isDeepScan() {
		return prefs().getBoolean("deep_scan", false);
	}

	@Override
	public void setViewMode(int viewMode) {
		prefs().edit().putInt("view_mode", viewMode).apply();
	}

	@Override
	public boolean isExifOnly() {
		// FileIndex.list applies this only to files in the JPG category, keeping those that carry
		// the HAVE_EXIF attribute.
		return prefs().getBoolean("exif_only", false);
	}

	@Override
	public void setExifOnly(boolean exifOnly) {
		prefs().edit().putBoolean("exif_only", exifOnly).apply();
	}

	@Override
	public boolean isPagerHeaderVisible() {
		return prefs().getBoolean("pager_header_visible", true);
	}

	@Override
	public void setPagerHeaderVisible(boolean visible) {
		prefs().edit().putBoolean("pager_header_visible", visible).apply();
	}

	@Override
	public boolean isReviewPending() {
		return prefs().getBoolean("review_pending", true);
	}

	@Override
	public void setReviewPending(boolean pending) {
		prefs().edit().putBoolean("review_pending", pending).apply();
	}

	@Override
	@NotNull
	public String driveRootFolder() {
		// The default name matches the local backup folder's name.
		return prefs().getString("drive_root_folder", "Undeleter");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Result handling lives in SorterFactory, and this class only passes itself along.
		SorterFactory.onActivityResult(this, requestCode, resultCode, data);
	}
}
