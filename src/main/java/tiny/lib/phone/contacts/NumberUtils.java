package tiny.lib.phone.contacts;

import android.telephony.PhoneNumberUtils;

public final class NumberUtils {

	/** The number as digits, with a leading plus when it has one, so that spellings of one number compare equal. */
	public static String normalizeNumber(String number) {
		return PhoneNumberUtils.normalizeNumber(number);
	}
}
