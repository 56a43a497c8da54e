// Stand-in for the decryption the vendor key is hidden behind. The key is blanked in the code, so this decodes
// nothing and answers no key.
package fennevio.apps.undelete.injection;

final class Encryption {
	private Encryption() {
	}

	static String decrypt(String data, String key) {
		return "";
	}
}
