/*
 * Reads parcels framed as a 4-byte big-endian length followed by that many marshalled bytes, the
 * layout ParcelOutputStream writes. readParcel obtains a pooled Parcel and hands it to the caller,
 * recycling it only when reading fails.
 */
package tiny.lib.root.shell;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ParcelInputStream extends DataInputStream {
	public ParcelInputStream(@NonNull InputStream in) {
		super(in);
	}
	
	public Parcel readParcelData(Parcel parcel) throws IOException {
		int length = readInt();
		byte[] buffer = new byte[length];
		readFully(buffer);
		parcel.unmarshall(buffer, 0, length);
		parcel.setDataPosition(0);
		return parcel;
	}
	
	public Parcel readParcel() throws IOException {
		Parcel parcel = Parcel.obtain();
		try {
			readParcelData(parcel);
		} catch (IOException | RuntimeException e) {
			parcel.recycle();
			throw e;
		}
		return parcel;
	}
}
