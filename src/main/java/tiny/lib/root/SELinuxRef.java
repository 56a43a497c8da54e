package tiny.lib.root;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * SELinux state, as the kernel shows it under /sys/fs/selinux.
 */
public final class SELinuxRef {

	private static final File ENFORCE = new File("/sys/fs/selinux/enforce");

	private SELinuxRef() {
	}

	public static boolean isEnabled() {
		return ENFORCE.exists();
	}

	/** The security context of a process, as "user:role:type:level"; null where unknown. */
	public static String getPidContext2(int pid) {
		try {
			return new String(Files.readAllBytes(new File("/proc/" + pid + "/attr/current").toPath()), StandardCharsets.US_ASCII).trim().replace("\0", "");
		} catch (java.io.IOException | RuntimeException e) {
			return null;
		}
	}

	public static boolean isEnforced() throws java.io.IOException {
		return new String(Files.readAllBytes(ENFORCE.toPath()), StandardCharsets.US_ASCII).trim().equals("1");
	}
}
