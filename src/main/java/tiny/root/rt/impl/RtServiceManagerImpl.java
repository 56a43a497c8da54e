/*
 * Exposes one shared instance and returns the socket-backed service manager singleton as the
 * default service manager.
 */
package tiny.root.rt.impl;

import org.jetbrains.annotations.NotNull;

import tiny.root.rt.impl.socket.SocketServiceManager;

public final class RtServiceManagerImpl {
    @NotNull
    public static final RtServiceManagerImpl INSTANCE = new RtServiceManagerImpl();

    private RtServiceManagerImpl() {
    }

    @NotNull
    public static final SocketServiceManager getDefault() {
        return SocketServiceManager.INSTANCE;
    }
}
