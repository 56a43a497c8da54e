package fennevio.apps.undelete.storage.any;

import java.io.File;
import java.io.IOException;

/**
 * Mounts a volume of any file system type that the kernel recognises, as root.
 */
public class AnyFileSystem {

    private final int version;
    private final int fsType;

    public AnyFileSystem(int version, int fsType) {
        this.version = version;
        this.fsType = fsType;
    }

    /** 0 when source is mounted on target. */
    public int mount(String source, String target) {
        new File(target).mkdirs();
        return run("mount", source, target);
    }

    public static int unMount(String target) {
        return run("umount", target);
    }

    private static int run(String... command) {
        try {
            return new ProcessBuilder(command).redirectErrorStream(true).start().waitFor();
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }
}
