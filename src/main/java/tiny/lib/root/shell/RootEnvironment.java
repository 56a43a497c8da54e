/*
 * Builds the pieces needed to start a separate app_process with this app's code: the app_process
 * binary name, an LD_LIBRARY_PATH and a CLASSPATH. Every word-size decision rests on is64BitDevice
 * and isApp32BitOn64BitDevice, which read the device's 64-bit ABI list and the app's native
 * library directory. adjustOomAdj writes a value into the current process's oom_adj file.
 */
package tiny.lib.root.shell;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.context.AppContext;
import tiny.lib.log.TinyLogger;
import tiny.lib.misc.utils.StringUtils;
import tiny.lib.root.multidex.MultiDexSupport;

public class RootEnvironment {
	/**
	 * isApp32BitOn64BitDevice() is true when the native library dir does not end in "64". In that
	 * case the 32-bit binary is used if it exists. Any error falls back to "app_process".
	 */
	public static String getAppProcessName() {
		try {
			if(isApp32BitOn64BitDevice() && new File("/system/bin/app_process32").exists()) {
				return "app_process32";
			}
		} catch(Exception x) {
		}
		return "app_process";
	}
	
	/**
	 * Joins the app's native dir or dirs, any inherited LD_LIBRARY_PATH, then the system lib dirs,
	 * all with colons. For example, a 64-bit app with an inherited "/vendor/lib64" gets
	 * "<nativeLibraryDir>:/vendor/lib64:/system/lib64:/system/lib". If the package lookup fails,
	 * res stays empty and the result begins with a colon.
	 */
	@TargetApi(8)
	public static String getLdLibraryPath() {
		String res = "";
		String old = System.getenv("LD_LIBRARY_PATH");
		
		// 本apk自身的native lib路径
		try {
			res = buildLibraryPath(AppContext.getPackageManager().getApplicationInfo(AppContext.getPackageName(), 0));
		} catch(PackageManager.NameNotFoundException e) {
			TinyLogger.error("Error", e);
		}
		
		if(!StringUtils.isEmpty(old)) {
			res += ":" + old;
		}
		res += ":" + getSystemLibPath();
		
		return res;
	}
	
	private static String getSystemLibPath() {
		// The order decides which word size is searched first. The isApp32BitOn64BitDevice() case
		// lists /system/lib first.
		if(isApp32BitOn64BitDevice()) {
			return "/system/lib" + ":" + "/system/lib64";
		} else if(is64BitDevice()) {
			return "/system/lib64" + ":" + "/system/lib";
		} else {
			return "/system/lib";
		}
	}
	
	// 检测设备是否是64位
	private static boolean is64BitDevice() {
		// SUPPORTED_64_BIT_ABIS exists only from API 21, so older devices are always treated as
		// 32-bit.
		if(Build.VERSION.SDK_INT >= 21) {
			String[] abis = Build.SUPPORTED_64_BIT_ABIS;
			return abis != null && abis.length >= 1;
		}
		return false;
	}
	
	// 64位设备上本apk是否以32位运行（native lib目录不以64结尾）
	@TargetApi(9)
	private static boolean isApp32BitOn64BitDevice() {
		try {
			if(is64BitDevice()) {
				ApplicationInfo ai = AppContext.getPackageManager().getApplicationInfo(AppContext.getPackageName(), 0);
				// A directory ending in "arm64" counts as 64-bit, while one ending in "arm" means
				// the app runs 32-bit.
				return !ai.nativeLibraryDir.endsWith("64");
			}
			return false;
		} catch(Exception x) {
			return false;
		}
	}
	
	@TargetApi(21)
	private static String buildLibraryPath(final ApplicationInfo ai) {
		try {
			// For a 32-bit app on a 64-bit device, the directory with "64" appended is listed
			// before the app's own, e.g. ".../lib/arm" becomes ".../lib/arm64:.../lib/arm".
			if(is64BitDevice() && isApp32BitOn64BitDevice() && 
					!ai.nativeLibraryDir.endsWith("64")) {
				return ai.nativeLibraryDir + "64:" + ai.nativeLibraryDir;
			}
		} catch(Exception x) {
		}
		
		try {
			return ai.nativeLibraryDir;
		} catch(Exception x) {
			return ai.dataDir + "/lib";
		}
	}
	
	// 提取的包提到CLASSPATH中，代替MultiDex
	public static String getClassPathWithDex(Context context) {
		// Starts from the APK path. When the VM cannot load multiple dex files, each dex entry
		// other than classes.dex and classes1.dex is copied into cache/mdex and appended after a
		// colon. A failing entry is logged and skipped; if the APK cannot be opened, only what was
		// already appended is returned.
		StringBuilder res = new StringBuilder(context.getPackageCodePath());
		if(!MultiDexSupport.isMultidexSupported()) {
			try {
				File cacheDir = new File(AppContext.getContext().getCacheDir(), "mdex");
				cacheDir.mkdirs();
				
				ZipFile f = new ZipFile(AppContext.getContext().getPackageCodePath());
				Enumeration<? extends ZipEntry> en = f.entries();
				while(en.hasMoreElements()) {
					try {
						ZipEntry entry = en.nextElement();
						String n = entry.getName();
						if(n != null && n.endsWith(".dex") && !n.equals("classes1.dex") && !n.equals("classes.dex")) {
							File of = new File(cacheDir, entry.getName());
							InputStream in = f.getInputStream(entry);
							FileOutputStream out = new FileOutputStream(of);
							
							byte[] buf = new byte[8192];
							int count = 0;
							// read returns -1 at end of stream; the loop also stops on 0.
							while((count = in.read(buf)) > 0) {
								out.write(buf, 0, count);
							}
							out.flush();
							out.close();
							in.close();
							
							res.append(":").append(of.getAbsolutePath());
						}
					} catch(Exception x) {
						TinyLogger.error("RootUtils", "Failed to get entry", x);
					}
				}
				f.close();
			} catch(Exception x) {
				TinyLogger.error("RootUtils", "Error parsing apk file", x);
			}
		}
		
		return res.toString();
	}
	
	public static boolean adjustOomAdj(final int adj) {
		FileOutputStream fos = null;
		try {
			// Targets this process's own pid. The method returns true only when the value was
			// written and the file was closed without an exception.
			File oomFile = new File(String.format("/proc/%d/oom_adj", android.os.Process.myPid()));
			fos = new FileOutputStream(oomFile, false);
			fos.write(Integer.toString(adj).getBytes());
			fos.close();
			return true;
		} catch(Exception x) {
			Log.w("RootUtils", "adjustOom()", x);
		}
		
		finally {
			if(fos != null) {
				try {
					fos.close();
				} catch(Exception x) {
				}
			}
		}
		
		return false;
	}
}
