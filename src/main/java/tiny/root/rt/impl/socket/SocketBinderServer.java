/*
 * Server side of the local-socket binder transport: it binds a named server socket, accepts
 * clients and feeds each request into a local Binder. start runs the accept loop on a shared
 * cached thread pool and hands every accepted socket to another pool task, so each client gets its
 * own thread. Each request is read as code, data parcel and flags, dispatched with transact, and
 * answered with the reply parcel unless the one-way bit is set. stop raises the stopped flag and
 * closes the server socket, which breaks the accept loop.
 */
package tiny.root.rt.impl.socket;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Parcel;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.service.binder.Binder;
import tiny.lib.root.shell.ParcelInputStream;
import tiny.lib.root.shell.ParcelOutputStream;

import org.jetbrains.annotations.NotNull;

public final class SocketBinderServer {
    private static final boolean DEBUG = false;
    @NotNull
    public static final Companion Companion = new Companion(null);
    @NotNull
    private static final ExecutorService executor;
    private static final String TAG = "RtSocketBinderServer";
    private final Binder binder;
    private final String name;
    private final LocalServerSocket serverSocket;
    /**
     * Volatile so the accept thread sees the value that stop writes before closing the socket.
     */
    private volatile boolean stopped;

    static {
        ExecutorService newCachedThreadPool = Executors.newCachedThreadPool();
        Intrinsics.checkNotNull(newCachedThreadPool);
        executor = newCachedThreadPool;
    }

    public SocketBinderServer(@NotNull String name, @NotNull Binder binder) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(binder, "binder");
        this.name = name;
        this.binder = binder;
        try {
            // The String constructor binds in the Linux abstract namespace; a name that is already
            // bound makes this throw, and the error is rethrown unchecked.
            this.serverSocket = new LocalServerSocket(this.name);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final ExecutorService getExecutor() {
            return SocketBinderServer.executor;
        }
    }

    public final void start() {
        executor.submit(new Runnable() {
            @Override
            public final void run() {
                while (true) {
                    try {
                        final LocalSocket connection = serverSocket.accept();
                        SocketBinderServer.Companion.getExecutor().submit(new Runnable() {
                            @Override
                            public final void run() {
                                SocketBinderServer socketBinderServer = SocketBinderServer.this;
                                Intrinsics.checkNotNullExpressionValue(connection, "connection");
                                socketBinderServer.serve(connection);
                            }
                        });
                    } catch (Exception e) {
                        // Closing the server socket in stop makes accept throw; the flag separates
                        // that case from other failures, which are logged while the loop keeps
                        // accepting.
                        if (stopped) {
                            return;
                        }
                        Log.e(TAG, "accept()", e);
                    }
                }
            }
        });
    }

    /**
     * Handles one client until a read fails, normally when the peer closes; the socket is then
     * closed and the error is rethrown into the pool task's Future, where submit keeps it
     * unlogged.
     */
    private final void serve(LocalSocket socket) {
        try {
            try {
                InputStream inputStream = socket.getInputStream();
                Intrinsics.checkNotNullExpressionValue(inputStream, "connection.inputStream");
                ParcelInputStream input = new ParcelInputStream(inputStream);
                OutputStream outputStream = socket.getOutputStream();
                Intrinsics.checkNotNullExpressionValue(outputStream, "connection.outputStream");
                ParcelOutputStream output = new ParcelOutputStream(outputStream);
                while (true) {
                    // Fresh parcels for each request, recycled in the finally even when a read
                    // throws midway.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        int code = input.readInt();
                        Intrinsics.checkNotNullExpressionValue(data, "data");
                        input.readParcelData(data);
                        int flags = input.readInt();
                        try {
                            this.binder.transact(code, data, reply, flags);
                        } catch (Exception e) {
                            Log.e(TAG, "transact()", e);
                            // A failing transact still yields a reply carrying the exception, so a
                            // waiting client is not left blocked.
                            reply.writeException(new IllegalStateException("Exception: " + e.getMessage()));
                        }
                        // One-way calls get no reply.
                        if ((flags & 1) == 0) {
                            Intrinsics.checkNotNullExpressionValue(reply, "reply");
                            output.writeParcelData(reply);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            } finally {
                try {
                    if (!socket.isClosed()) {
                        socket.close();
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Only the listening socket is closed; connections already being served keep running until
     * their peers disconnect.
     */
    public final void stop() {
        stopped = true;
        try {
            this.serverSocket.close();
        } catch (Throwable ignored) {
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
