/*
 * Writes a Parcel as a 4-byte big-endian length followed by its marshalled bytes, the framing
 * ParcelInputStream reads back. writeParcelable flattens the object into a temporary pooled
 * Parcel, which is recycled even when writing throws.
 */
package tiny.lib.root.shell;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ParcelOutputStream extends DataOutputStream {
	public ParcelOutputStream(OutputStream out) {
		super(out);
	}
	
	public void writeParcelData(Parcel parcel) throws IOException {
		parcel.setDataPosition(0);
		byte[] mar = parcel.marshall();
		writeInt(mar.length);
		write(mar);
	}
	
	public void writeParcelable(Parcelable parcelable) throws IOException {
		Parcel parcel = Parcel.obtain();
		try {
			parcelable.writeToParcel(parcel, 0);
			writeParcelData(parcel);
		} finally {
			parcel.recycle();
		}
	}
}
