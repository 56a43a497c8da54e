// Part of the device stand-in for tests: Android's local socket, connected in this process to a
// ShadowLocalServerSocket through two pipes.
package fennevio.apps.undelete.device;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private Pipe inbound;
    private Pipe outbound;
    private volatile boolean closed;

    @Implementation
    protected void connect(LocalSocketAddress address) throws IOException {
        // Looks up by name alone, ignoring the address's namespace, which Android uses to tell
        // abstract, reserved and filesystem sockets apart.
        ShadowLocalServerSocket server = ShadowLocalServerSocket.SERVERS.get(address.getName());
        if (server == null) {
            throw new IOException("Connection refused: " + address.getName());
        }
        Pipe toServer = new Pipe();
        Pipe toClient = new Pipe();
        LocalSocket peer = new LocalSocket();
        ShadowLocalSocket peerShadow = Shadow.extract(peer);
        peerShadow.inbound = toServer;
        peerShadow.outbound = toClient;
        inbound = toClient;
        outbound = toServer;
        server.pending.add(peer);
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (inbound == null) {
            throw new IOException("not connected");
        }
        return inbound.in;
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (outbound == null) {
            throw new IOException("not connected");
        }
        return outbound.out;
    }

    @Implementation
    protected boolean isConnected() {
        return inbound != null && !closed;
    }

    @Implementation
    protected boolean isClosed() {
        return closed;
    }

    @Implementation
    protected void close() {
        closed = true;
        if (inbound != null) {
            inbound.close();
            outbound.close();
        }
    }
}
