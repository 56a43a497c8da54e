package tiny.lib.root.multidex;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks whether the current VM is new enough that it supports zip files containing multiple dex files directly.
 * We consider anything greater than or equal to 2.1 to qualify.
 */
public final class MultiDexSupport {
	/**
	 * Computed once in the static initializer from the "java.vm.version" property, so it never
	 * changes while the process runs.
	 */
	private static final boolean multidexSupported;
	
	static {
		new HashSet<String>();
		multidexSupported = checkVmVersion(System.getProperty("java.vm.version"));
	}
	
	private MultiDexSupport() {
	}
	
	public static boolean isMultidexSupported() {
		return multidexSupported;
	}
	
	/**
	 * Returns true for versions 2.1 and above, for example "2.1.0" or "3.0". "1.6.0", "2", a null
	 * version or any trailing text such as "2.1.0-x" gives false.
	 */
	static boolean checkVmVersion(String vmVersion) {
		boolean supported;
		if(vmVersion == null) {
			supported = false;
		}
		
		else {
			Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)(\\.\\d+)?").matcher(vmVersion);
			if(matcher.matches()) {
				try {
					int major = Integer.parseInt(matcher.group(1));
					int minor = Integer.parseInt(matcher.group(2));
					supported = major > 2 || major == 2 && minor >= 1;
				} catch (NumberFormatException e) {
					supported = false;
				}
			} else {
				supported = false;
			}
		}
		
		new StringBuilder().append("VM with version ").append(vmVersion).append(supported ? " has multidex support" : " does not have multidex support")
						   .toString();
		return supported;
	}
}
