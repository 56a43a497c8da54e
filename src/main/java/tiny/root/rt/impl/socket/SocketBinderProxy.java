package tiny.root.rt.impl.socket;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.service.binder.Binder;
import tiny.lib.root.shell.ParcelInputStream;
import tiny.lib.root.shell.ParcelOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SocketBinderProxy extends Binder {
    public static final boolean DEBUG = false;
    @NotNull
    public static final Companion Companion = new Companion(null);
    private final LocalSocketAddress address;
    /**
     * Connections ready for reuse; release pushes and acquire pops the head, so the most recently
     * returned connection is reused first.
     */
    private final ArrayDeque<Connection> idle = new ArrayDeque<>();
    /**
     * Connections currently lent to a transact call, tracked so close can shut their sockets too.
     */
    private final ArrayDeque<Connection> inUse = new ArrayDeque<>();
    /**
     * Probe socket connected on first use; a failed connect leaves the lazy unset, so the next
     * access tries again.
     */
    private final Lazy socket = LazyKt.lazy(new SocketFactory());

    public SocketBinderProxy(@NotNull LocalSocketAddress address) {
        Intrinsics.checkNotNullParameter(address, "address");
        this.address = address;
    }

    /**
     * One pooled stream pair; nothing connects until the input or output is first requested, and
     * both streams wrap the same socket.
     */
    private static final class Connection {
        @NotNull
        private final LocalSocketAddress address;
        @NotNull
        private final Lazy input;
        @NotNull
        private final Lazy output;
        @NotNull
        private final Lazy socket;

        public Connection(@NotNull LocalSocketAddress address) {
            Intrinsics.checkNotNullParameter(address, "address");
            this.address = address;
            this.socket = LazyKt.lazy(new ConnectionSocketFactory());
            this.input = LazyKt.lazy(new InputFactory());
            this.output = LazyKt.lazy(new OutputFactory());
        }

        @NotNull
        public final LocalSocketAddress getAddress() {
            return this.address;
        }

        @NotNull
        public final ParcelInputStream getInput() {
            return (ParcelInputStream) this.input.getValue();
        }

        @NotNull
        public final ParcelOutputStream getOutput() {
            return (ParcelOutputStream) this.output.getValue();
        }

        final class ConnectionSocketFactory extends Lambda<LocalSocket> implements Function0<LocalSocket> {
            ConnectionSocketFactory() {
                super(0);
            }

            @Override
            @NotNull
            public final LocalSocket invoke() {
                try {
                    LocalSocket socket = new LocalSocket();
                    // A connect failure leaves through rethrow, so an unreachable server surfaces
                    // at the first write inside transact, where it becomes a RemoteException.
                    socket.connect(Connection.this.getAddress());
                    return socket;
                } catch (Throwable undeclared) {
                    throw rethrow(undeclared);
                }
            }
        }

        @NotNull
        public final LocalSocket getSocket() {
            return (LocalSocket) this.socket.getValue();
        }

        final class InputFactory extends Lambda<ParcelInputStream> implements Function0<ParcelInputStream> {
            InputFactory() {
                super(0);
            }

            @Override
            @NotNull
            public final ParcelInputStream invoke() {
                try {
                    InputStream inputStream = Connection.this.getSocket().getInputStream();
                    Intrinsics.checkNotNullExpressionValue(inputStream, "socket.inputStream");
                    return new ParcelInputStream(inputStream);
                } catch (Throwable undeclared) {
                    throw rethrow(undeclared);
                }
            }
        }

        final class OutputFactory extends Lambda<ParcelOutputStream> implements Function0<ParcelOutputStream> {
            OutputFactory() {
                super(0);
            }

            @Override
            @NotNull
            public final ParcelOutputStream invoke() {
                try {
                    OutputStream outputStream = Connection.this.getSocket().getOutputStream();
                    Intrinsics.checkNotNullExpressionValue(outputStream, "socket.outputStream");
                    return new ParcelOutputStream(outputStream);
                } catch (Throwable undeclared) {
                    throw rethrow(undeclared);
                }
            }
        }
    }

    final class SocketFactory extends Lambda<LocalSocket> implements Function0<LocalSocket> {
        SocketFactory() {
            super(0);
        }

        @Override
        @NotNull
        public final LocalSocket invoke() {
            LocalSocket socket = null;
            try {
                socket = new LocalSocket();
                socket.connect(SocketBinderProxy.this.address);
                return socket;
            } catch (Throwable undeclared) {
                // Close the half-opened socket so a failed connect does not keep its descriptor
                // before the error is rethrown.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Throwable ignored) {
                    }
                }
                throw rethrow(undeclared);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Shuts the sockets of every pooled and borrowed connection, empties both stacks, then closes
     * the probe socket; exceptions are swallowed, so close never throws.
     */
    @Override
    public synchronized void close() {
        try {
            Iterator<Connection> idleIt = this.idle.iterator();
            while (idleIt.hasNext()) {
                idleIt.next().getSocket().close();
            }
            Iterator<Connection> inUseIt = this.inUse.iterator();
            while (inUseIt.hasNext()) {
                inUseIt.next().getSocket().close();
            }
            this.idle.clear();
            this.inUse.clear();
            getSocket().close();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean isBinderAlive() {
        try {
            // Touching the probe may connect it here; a failed connect is caught and reported as
            // not alive.
            return getSocket().isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean transact(int code, @NotNull Parcel data, @Nullable Parcel reply, int flags) throws RemoteException {
        Intrinsics.checkNotNullParameter(data, "data");
        Connection holder = acquire();
        // When the probe socket is not connected, the call fails with RemoteException before
        // anything is written.
        if (getSocket().isConnected()) {
            // Bit 1 is the one-way flag: flags 1 or 3 skip reading a reply, while flags 0 or 2
            // wait for one.
            boolean isOneway = (flags & 1) != 0;
            boolean broken = false;
            try {
                // The write order of code, data, then flags must match the read order in
                // SocketBinderServer.serve.
                holder.getOutput().writeInt(code);
                holder.getOutput().writeParcelData(data);
                holder.getOutput().writeInt(flags);
                if (!isOneway) {
                    // The reply is read even when the caller passed null, into a temporary parcel
                    // that is recycled afterwards, so the stream stays aligned for the next call
                    // on this connection.
                    Parcel sink = reply != null ? reply : Parcel.obtain();
                    try {
                        holder.getInput().readParcelData(sink);
                    } finally {
                        if (sink != reply) {
                            sink.recycle();
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                // After a partial write or read the stream position is unknown, so the connection
                // is closed rather than pooled.
                broken = true;
                throw new RemoteException(e.getMessage());
            } finally {
                try {
                    if (broken) {
                        discard(holder);
                    } else {
                        release(holder);
                    }
                } catch (Throwable ignored) {
                }
            }
        } else {
            throw new RemoteException("Binder closed!");
        }
    }

    /**
     * Reuses an idle connection when one exists, otherwise creates an unconnected one; either way
     * it is recorded as in use before being returned.
     */
    private final synchronized Connection acquire() {
        Connection holder;
        if (this.idle.isEmpty()) {
            holder = new Connection(this.address);
        } else {
            holder = this.idle.pop();
        }
        this.inUse.push(holder);
        Intrinsics.checkNotNullExpressionValue(holder, "holder");
        return holder;
    }

    private final synchronized void release(Connection connection) {
        this.inUse.remove(connection);
        this.idle.push(connection);
    }

    /**
     * Drops the connection from the in-use set under the lock, then closes its socket outside the
     * lock so a slow close does not hold up other callers.
     */
    private void discard(Connection connection) {
        synchronized (this) {
            this.inUse.remove(connection);
        }
        try {
            connection.getSocket().close();
        } catch (Throwable ignored) {
        }
    }

    private final LocalSocket getSocket() {
        return (LocalSocket) this.socket.getValue();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original exception, checked or not, propagates unchanged;
        // the RuntimeException return type lets callers write throw rethrow(e) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
