/*
 * Service registry backed by local-socket binder servers, kept in two maps: named services
 * published through store, and anonymous servers that keyOf makes for individual binders. find
 * consults neither map and only wraps the given name in a socket proxy.
 */
package tiny.root.rt.impl.socket;

import android.net.LocalSocketAddress;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import app.service.binder.Binder;
import app.service.ServiceManager;

import org.jetbrains.annotations.NotNull;

public final class SocketServiceManager extends ServiceManager {
    private static final boolean DEBUG = false;
    @NotNull
    public static final SocketServiceManager INSTANCE = new SocketServiceManager();
    private static final ConcurrentHashMap<Binder, SocketBinderServer> servicesByBinder = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, SocketBinderServer> servicesByName = new ConcurrentHashMap<>();
    private static final String TAG = "RtSocketServiceManager";

    private SocketServiceManager() {
    }

    @Override
    public void store(@NotNull String name, @NotNull Binder service) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(service, "service");
        // Removes and stops any server already under this name, freeing the socket address before
        // the new server binds it.
        contains(name);
        SocketBinderServer server = new SocketBinderServer(name, service);
        servicesByName.put(name, server);
        server.start();
    }

    @Override
    public void delete(@NotNull Binder binder) {
        Intrinsics.checkNotNullParameter(binder, "binder");
        // Only servers created by keyOf are found here; services published with store stay in
        // servicesByName.
        SocketBinderServer server = servicesByBinder.remove(binder);
        if (server != null) {
            server.stop();
        }
    }

    @Override
    public boolean contains(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        // Removes and stops the server registered under the name and returns true only when one
        // was there, so a second call on the same name returns false.
        SocketBinderServer server = servicesByName.remove(name);
        if (server != null) {
            server.stop();
        }
        return server != null;
    }

    @Override
    @NotNull
    public String keyOf(@NotNull Binder binder) {
        Intrinsics.checkNotNullParameter(binder, "binder");
        // The name is the process id, an underscore and a random UUID, so pid 4242 gives 4242_
        // followed by the UUID text, a fresh address on each call.
        String name = android.os.Process.myPid() + "_" + UUID.randomUUID();
        SocketBinderServer server = new SocketBinderServer(name, binder);
        server.start();
        // The new server is already listening when it replaces the map entry; any previous server
        // for the same binder is then stopped.
        SocketBinderServer previous = servicesByBinder.put(binder, server);
        if (previous != null) {
            previous.stop();
        }
        return name;
    }

    @Override
    @NotNull
    public Binder find(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        // No lookup or connect happens here; an unknown name fails only when the proxy is first
        // used.
        return new SocketBinderProxy(new LocalSocketAddress(name));
    }

    @Override
    @NotNull
    public List<String> names() {
        ConcurrentHashMap.KeySetView<String, SocketBinderServer> keySet = servicesByName.keySet();
        Intrinsics.checkNotNullExpressionValue(keySet, "services.keys");
        // Returns a copy of the names published through store; names made by keyOf are not
        // included.
        return CollectionsKt.toList(keySet);
    }
}
