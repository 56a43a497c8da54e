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

	public static boolean isEnforced() throws java.io.IOException {
		return new String(Files.readAllBytes(ENFORCE.toPath()), StandardCharsets.US_ASCII).trim().equals("1");
	}
}
