// Local replacement of the Dropbox API server, which cannot be reached here: the one endpoint the
// app calls (files/upload), keeping uploaded files in a folder. The client is pointed at it by the
// "SERVER" setting that DropboxClientFactory reads.
package fennevio.apps.undelete.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DropboxServer implements AutoCloseable {
    private static final Pattern PATH = Pattern.compile("\"path\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer http;
    private final File folder;
    /** Uploads still to answer with a server error. */
    public final AtomicInteger failures = new AtomicInteger();

    public DropboxServer(File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/2/files/upload", this::upload);
        http.start();
    }

    /** host:port, the value of the client's "SERVER" setting. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        Matcher m = PATH.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")));
        // A missing path answers 500 text here, where Dropbox answers 400; the Authorization
        // header is never checked.
        if (!m.find() || failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            reply(exchange, 500, "text/plain", "error");
            return;
        }
        // The mode and autorename fields are ignored, so an upload always overwrites.
        String path = m.group(1).replace("\\/", "/");
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        String name = file.getName().replace("\"", "\\\"");
        // Times and rev are fixed, and the id comes from the path's hash.
        reply(exchange, 200, "application/json", "{\".tag\": \"file\", \"name\": \"" + name + "\", \"id\": \"id:" + path.hashCode()
                + "\", \"client_modified\": \"2026-01-01T00:00:00Z\", \"server_modified\": \"2026-01-01T00:00:00Z\", \"rev\": \"0123456789abc\", \"size\": "
                + body.length + ", \"path_lower\": \"" + path.toLowerCase().replace("\"", "\\\"") + "\", \"path_display\": \"" + path.replace("\"", "\\\"") + "\"}");
    }

    static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
