/*
 * A function that returns a new empty ConcurrentHashMap from RemoteFileSystem to Integer on each
 * call. The single shared instance is built in the static initializer. Each invoke gives a
 * distinct map, so separate callers never share state through it.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class VolumeCountMapFactory extends Lambda<ConcurrentHashMap<RemoteFileSystem, Integer>>
        implements Function0<ConcurrentHashMap<RemoteFileSystem, Integer>> {
    public static final VolumeCountMapFactory instance;

    @Override
    @NotNull
    public final ConcurrentHashMap<RemoteFileSystem, Integer> invoke() {
        return new ConcurrentHashMap<>();
    }

    VolumeCountMapFactory() {
        super(0);
    }

    static {
        final VolumeCountMapFactory factory = new VolumeCountMapFactory();
        instance = factory;
    }
}
