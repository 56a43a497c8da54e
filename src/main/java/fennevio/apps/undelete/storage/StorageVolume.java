package fennevio.apps.undelete.storage;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import tiny.lib.misc.utils.StringUtils;

public class StorageVolume implements Parcelable {

	protected String label, type, path;
	protected int index = 0;

	protected boolean removable, emulated;

	public void setIndex(int index) {
		this.index = index;
	}

	public StorageVolume(String label, String path, String type) {
		this.label = label;
		this.path = path;
		this.type = type;
		// The three-argument form marks the volume removable and emulated by default.
		removable = true;
		emulated = true;
	}

	public StorageVolume(String label, String path, String type,
			boolean isRemovable, boolean isEmulated) {
		this(label, path, type);
		removable = isRemovable;
		emulated = isEmulated;
	}

	public StorageVolume(String label, String path, String type, int index) {
		this(label, path, type);
		setIndex(index);
	}

	/**
	 * Used by CREATOR, which fills every field from the parcel. Otherwise the strings stay null.
	 */
	public StorageVolume() {
	}

	public boolean isEmulated() {
		return emulated;
	}

	public String getLabel() {
		return label;
	}

	public String getDirName() {
		return new File(getPath()).getName();
	}

	@Override
	public boolean equals(java.lang.Object obj) {
		if (obj == null)
			return false;

		// Volumes are equal when their labels are equal, even if paths differ. Two null labels
		// count as equal.
		if (obj instanceof StorageVolume)
			return (label != null) ? label
					.equals(((StorageVolume) obj).label)
					: (((StorageVolume) obj).label == null);

		return super.equals(obj);
	}

	public String getPath() {
		return path;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Get File System Type
	 */
	public String getType() {
		return type;
	}

	/** 1 for the internal storage, 2 for an external one, 0 for other volumes; kept as the index. */
	public int getKind() {
		return index;
	}

	/** Shredding overwrites blocks, so the device must open for writing and hold a file system that scans read. */
	public boolean isShreddable() {
		return emulated && (isExt() || isF2fs() || isFat());
	}

	public boolean isFatVolume() {
		return isFat();
	}

	/**
	 * @return true if File System is Extended, false if unknown
	 */
	public boolean isExt() {
		// The type check ignores case. A null or empty type reports false.
		return StringUtils.isEmpty(type) ? false : type.toLowerCase().startsWith("ext");
	}

	/**
	 * @return true if F2FS, false if unknown
	 */
	public boolean isF2fs() {
		return StringUtils.isEmpty(type) ? false : type.toLowerCase().startsWith("f2fs");
	}

	/**
	 * @return true if FAT, false if unknown
	 */
	public boolean isFat() {
		// This matches any type ending in "fat", such as "vfat" or "exfat".
		return StringUtils.isEmpty(type) ? false : type.toLowerCase().endsWith("fat");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(label);
		dest.writeString(path);
		dest.writeString(type);

		// CREATOR reads these fields back in exactly this order.
		dest.writeInt(index);
		dest.writeInt(removable ? 1 : 0);
		dest.writeInt(emulated ? 1 : 0);
	}

	public static final Parcelable.Creator<StorageVolume> CREATOR = new Parcelable.Creator<StorageVolume>() {
		@Override
		public StorageVolume createFromParcel(Parcel in) {
			final StorageVolume volume = new StorageVolume();

			volume.label = in.readString();
			volume.path = in.readString();
			volume.type = in.readString();
			volume.index = in.readInt();
			volume.removable = (in.readInt() != 0);
			volume.emulated = (in.readInt() != 0);

			return volume;
		}

		@Override
		public StorageVolume[] newArray(int size) {
			return new StorageVolume[size];
		}
	};
}
