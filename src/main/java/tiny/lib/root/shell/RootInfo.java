package tiny.lib.root.shell;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.root.CommandResult;
import app.root.RootSession;
import tiny.lib.log.TinyLogger;
import tiny.lib.misc.utils.StringUtils;
import tiny.lib.root.SELinuxRef;

public final class RootInfo {
	// Output in the form "<version>:<name>"
    private static final Pattern VERSION_PATTERN = Pattern.compile("(.+):(.*)");
    // Digits, dashes and dots, stripped from the output
    private static final Pattern NON_VERSION_CHARS = Pattern.compile("[\\d\\-.]");
	
	private RootInfo() {
	}
		
	/**
	 * Parses the version output of common su binaries
	 * @param raw the raw version string
	 * @return the part after the colon, the output without digits, dashes and dots, "cm-su" or "unknown"
	 */
	public static String parseSuVersion(String raw) {
		// Any Throwable, including one from a null input, yields "unknown" instead of propagating.
		try {
			if(StringUtils.isBlank(raw)) {
				return "unknown";
			}
			
			// Lowercased first so that the markers and the returned name match regardless of case.
			raw = raw.toLowerCase();
			if(raw.contains("cm-su") || raw.contains("me.phh.superuser")) {
				return "cm-su";
			}
			
			final Matcher matcher = VERSION_PATTERN.matcher(raw);
	        // The greedy first group takes everything after the last colon: "24:abc:def" gives
	        // "def".
	        if (matcher.matches() && matcher.groupCount() > 1) {
	        	return matcher.group(2);
	        	
	        } else {
	        	// Without a colon, digits, dashes and dots are removed: "v1.2-abc" gives "vabc",
	        	// and "1.0 abc" gives "abc".
	        	return NON_VERSION_CHARS.matcher(raw).replaceAll("").trim();
	        }
			
		} catch(Throwable error) {
			return "unknown";
		}
	}
	
	/**
	 * Get the current version name of the su binary (if any)
	 * @param session the root session to use
	 * @return the version name
	 */
	public static String suVersionFrom(RootSession session) {
		try {
			// A dead session, a failed command or empty output all give "unknown".
			if(session.isAlive()) {
				CommandResult result = session.exec("su --version");
				if(result.isSuccess() && !result.output.isEmpty()) {
					final StringBuilder sb = new StringBuilder();
                    // Output lines are joined with single spaces, so ["1.0", "abc"] is parsed as
                    // "1.0 abc".
                    for (String ver : result.output) {
                        if (sb.length() > 0) {
                            sb.append(" ");
                        }
                        sb.append(ver);
                    }
                    return parseSuVersion(sb.toString());
				}
			}
			return "unknown";
			
		} catch(Throwable error) {
			return "unknown";
		}
	}
	
	/**
	 * Gets the su version by using root shell
	 * @return the su version string or "unknown" if there is no root access
	 */
	public static String getSuVersion() {
		RootSession session = null;
		try {
			// Opening a shell without root access throws, which gives "unknown".
			session = RootSession.openRootShell();
			String version = suVersionFrom(session);
			session.close();
			return version;
			
		} catch(Throwable error) {
			return "unknown";
			
		} finally {
			try {
				// Also closes the session when suVersionFrom or the first close throws.
				if(session != null && session.isAlive()) {
					session.close();
				}
			} catch(Throwable error) {}
		}
	}
	
	/**
	 * Gets the SELINUX status, enabled/enforced etc
	 * @return a string with the SELINUX status
	 */
	public static String getSelinuxStatus() {
		// Returns "Enforced" or "Permissive" when SELinux is enabled, "Disabled" when it is not,
		// and "Unknown" if the query throws.
		String ret = "Unknown";
		try {
			if(SELinuxRef.isEnabled()) {
				ret = "Enabled";
				ret = SELinuxRef.isEnforced() ? "Enforced" : "Permissive";
			}
			
			else {
				ret = "Disabled";
			}
		} catch(Throwable error) {
			TinyLogger.warn("RootLogUtils", "Error getting selinux info", error);
		}
		
		return ret;
	}
}
