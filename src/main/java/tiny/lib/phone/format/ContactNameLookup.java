/*
 * Looks a phone number up through the contacts provider's phone-lookup filter and returns the
 * first match's display name.
 */
package tiny.lib.phone.format;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.annotation.Nullable;

import app.context.AppContext;

public final class ContactNameLookup {

	/** The name of the contact that has this phone number, or null. */
	@Nullable
	public static String getContactName(String number) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		// Only the display-name column is requested, so index 0 is that column; try-with-resources
		// accepts a null cursor and closes a real one.
		try (Cursor cursor = AppContext.getContentResolver().query(uri, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
			// No cursor, or no matching row, gives null.
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}
}
