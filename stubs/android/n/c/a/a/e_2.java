// Stand-in for an unidentified vendor client (licensing or billing, shipped obfuscated as n.c.a.a.e_2), not served here.
// It keeps the key it is given and grants nothing.
package n.c.a.a;

import android.content.Context;

public class e_2 {
	private final j_2 keyProvider;

	public e_2(Context context, j_2 keyProvider) {
		this.keyProvider = keyProvider;
	}

	/** Supplies the client's key. */
	public abstract static class j_2 {
		public abstract String a();
	}
}
