// Part of the device stand-in for tests: Android's local server socket, served in this process,
// since Robolectric has no local sockets.
package fennevio.apps.undelete.device;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    /**
     * Names are bound in this process only, unlike Android's namespace, which other processes
     * share.
     */
    static final Map<String, ShadowLocalServerSocket> SERVERS = new ConcurrentHashMap<>();

    final BlockingQueue<LocalSocket> pending = new LinkedBlockingQueue<>();
    private String name;
    private volatile boolean closed;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        this.name = name;
        if (SERVERS.putIfAbsent(name, this) != null) {
            throw new IOException("Address already in use: " + name);
        }
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        while (!closed) {
            try {
                LocalSocket socket = pending.poll(100, TimeUnit.MILLISECONDS);
                if (socket != null) {
                    return socket;
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        throw new IOException("Socket closed");
    }

    @Implementation
    protected void close() {
        closed = true;
        SERVERS.remove(name, this);
    }
}
