/*
 * Loads a provider's native library. It finds the archive entry for the best matching CPU ABI,
 * unpacks it to a temp file in the app cache, and passes that file to System.load. The static
 * block turns the device's primary ABI string into an ordered fallback list once. load then asks
 * the provider for each ABI in that order and takes the first stream it gets. A map keyed by
 * provider class skips providers already loaded.
 */
package tiny.lib.misc.utils;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.init.InstanceFactory;
import app.context.AppContext;
import app.io.UnpackingInputStream;

public class NativeLoader {

    /**
     * Order matters. detectAbi returns the first constant whose prefix starts the string, so
     * mips64 and mips-r2-sf come before mips, x86_64 comes before x86, and the empty prefix, which
     * matches any string, comes last.
     */
    public enum Abi {
        Arm64eabiV8("arm64-v8a", "a64"),
        ArmeabiV7("armeabi-v7", "a7"),
        Armeabi("armeabi", "a5"),
        Mips64("mips64", "m64"),
        MipsR2Sf("mips-r2-sf", "m2s"),
        MipsR2("mips-r2", "m2"),
        Mips("mips", "m"),
        x86_64("x86_64", "x86_64"),
        x86("x86", "x86"),
        empty("", "");

        public final String prefix;

        Abi(String prefix, String s) {
            this.prefix = prefix;
        }
    }

    @NonNull
    private static HashMap<Class<?>, Boolean> loadedLibraries = new HashMap<Class<?>, Boolean>();

    private static final Abi[] abis;

    static {
        new HashMap<Abi, String>();
        final ArrayList<Abi> vAbis = new ArrayList<Abi>(10);
        {
            String sAbi = Build.CPU_ABI;
            // Example: "armeabi-v7a" detects ArmeabiV7; cutting at its last dash leaves "armeabi",
            // which detects Armeabi; with no dash left the string becomes empty and the loop ends,
            // giving [ArmeabiV7, Armeabi].
            do {
                final Abi abi = detectAbi(sAbi);
                // A shorter form that maps to an ABI already listed is not added again.
                if (!vAbis.contains(abi)) {
                    vAbis.add(abi);
                }

                int pos = sAbi.lastIndexOf('-');
                if (pos < 0) {
                    sAbi = "";
                } else {
                    sAbi = sAbi.substring(0, pos);
                }
            } while (sAbi.length() > 0);

            // abis is fixed here, before Abi.empty is appended, so lookups never ask a provider
            // for the empty ABI.
            abis = vAbis.toArray(new Abi[vAbis.size()]);

            vAbis.add(Abi.empty);
            final Abi[] allAbis = vAbis.toArray(new Abi[vAbis.size()]);
        }
    }

    @Nullable
    private static UnpackingInputStream findLibrary(@NonNull NativeLibraryProvider provider) {
        UnpackingInputStream srcFile = null;
        for (Abi abi : abis) {
            srcFile = provider.resolveLibrary(abi);
            if (srcFile != null) {
                break;
            }
        }

        return srcFile;
    }

    @NonNull
    public static Abi detectAbi(@Nullable String abi) {
        // A null or empty ABI string is treated as plain armeabi.
        if (StringUtils.isEmpty(abi)) {
            return Abi.Armeabi;
        }

        final String sAbi = abi.toLowerCase();
        for (Abi tmp : Abi.values()) {
            if (sAbi.startsWith(tmp.prefix)) {
                return tmp;
            }
        }

        throw new RuntimeException("Unsupported arch " + sAbi);
    }

    public static void load(@NonNull Class<? extends NativeLibraryProvider> clazz) {
        // Only a true entry counts as loaded. A failed load stores nothing, so the next call tries
        // again.
        final Boolean loaded = loadedLibraries.get(clazz);
        if (loaded != null && loaded) {
            return;
        }

        // The provider instance comes from InstanceFactory; null there is reported as an error.
        final NativeLibraryProvider provider = InstanceFactory.get(clazz);
        if (provider == null) {
            throw new RuntimeException("Error loading " + clazz.getName());
        }

        final UnpackingInputStream srcFile = findLibrary(provider);

        if (srcFile == null) {
            throw new RuntimeException("Can't find library " + provider.getLibraryName());
        }

        final File cacheDir = AppContext.getContext().getCacheDir();
        cacheDir.mkdirs();
        final File tmpFile = UnpackingInputStream.getTempFile(cacheDir);
        if (tmpFile == null) {
            throw new RuntimeException("Can't find location of library " + provider.getLibraryName());
        }

        try {
            // A false return from extraction is turned into an IOException, so it shares the error
            // path below.
            if (!srcFile.extractTo(tmpFile)) {
                throw new IOException("Unpack error");
            }

            System.load(tmpFile.getAbsolutePath());
            // Marked loaded only after System.load succeeds.
            loadedLibraries.put(clazz, true);
        } catch (Exception e) {
            throw new RuntimeException("Can't extract " + tmpFile.getAbsolutePath(), e);
        } finally {
            // The temp file is removed whether or not loading worked.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }
}
