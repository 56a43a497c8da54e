// Local replacement of the Google Drive v2 API server, which cannot be reached here: the endpoints
// the app calls (files list, insert of folders and of files by resumable upload, update), keeping
// the files in a folder, one directory per Drive folder. The client is pointed at it by the
// "gdrive_server" setting that GDriveSync reads.
package fennevio.apps.undelete.servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class DriveServer implements AutoCloseable {
    private final HttpServer http;
    private final File folder;
    private final Gson gson = new Gson();
    /** Every Drive file by id: its metadata, with "file" the place its content is kept. */
    private final Map<String, Map<String, Object>> files = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Resumable uploads begun: session id to the metadata (and the id, for an update). */
    private final Map<String, Map<String, Object>> sessions = Collections.synchronizedMap(new LinkedHashMap<>());
    private final AtomicInteger ids = new AtomicInteger();
    /** Upload starts still to answer with a server error. */
    public final AtomicInteger failures = new AtomicInteger();

    public DriveServer(File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/drive/v2/files", this::files);
        http.createContext("/upload/drive/v2/files", this::upload);
        http.start();
    }

    /** The root URL, the value of the client's "gdrive_server" setting. */
    public String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void files(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("items", new ArrayList<>(files.values()));
            reply(exchange, 200, list);
        } else {
            reply(exchange, 200, create(meta(exchange), null));
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String path = exchange.getRequestURI().getPath();
        if (!query.contains("upload_id=")) {
            Map<String, Object> meta = meta(exchange);
            if (failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                reply(exchange, 500, new LinkedHashMap<>());
                return;
            }
            if (path.length() > "/upload/drive/v2/files/".length()) {
                meta.put("id", path.substring("/upload/drive/v2/files/".length()));
            }
            String session = String.valueOf(ids.incrementAndGet());
            sessions.put(session, meta);
            exchange.getResponseHeaders().set("Location", rootUrl() + "upload/drive/v2/files?uploadType=resumable&upload_id=" + session);
            reply(exchange, 200, new LinkedHashMap<>());
            return;
        }
        Map<String, Object> meta = sessions.remove(query.substring(query.indexOf("upload_id=") + 10).split("&")[0]);
        byte[] content = body(exchange);
        Map<String, Object> file = meta.containsKey("id") ? files.get(String.valueOf(meta.get("id"))) : create(meta, content);
        if (meta.containsKey("id")) {
            Files.write(new File(String.valueOf(file.get("file"))).toPath(), content);
        }
        reply(exchange, 200, file);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> meta(HttpExchange exchange) throws IOException {
        Map<String, Object> meta = gson.fromJson(new String(body(exchange), StandardCharsets.UTF_8), Map.class);
        return meta != null ? meta : new LinkedHashMap<>();
    }

    /** The request's body; the client gzips what it sends. */
    private static byte[] body(HttpExchange exchange) throws IOException {
        boolean gzip = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"));
        try (InputStream in = gzip ? new java.util.zip.GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** A new file or folder under its parent (the root when it names none); content null makes a folder. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> create(Map<String, Object> meta, byte[] content) throws IOException {
        String parentId = null;
        List<Map<String, Object>> parents = (List<Map<String, Object>>) meta.get("parents");
        if (parents != null && !parents.isEmpty()) {
            parentId = String.valueOf(parents.get(0).get("id"));
        }
        File dir = parentId == null ? folder : new File(String.valueOf(files.get(parentId).get("file")));
        File place = new File(dir, String.valueOf(meta.get("title")));
        if (content == null) {
            place.mkdirs();
        } else {
            dir.mkdirs();
            Files.write(place.toPath(), content);
        }
        Map<String, Object> parent = new LinkedHashMap<>();
        parent.put("id", parentId == null ? "root" : parentId);
        parent.put("isRoot", parentId == null);
        Map<String, Object> file = new LinkedHashMap<>(meta);
        file.put("id", "f" + ids.incrementAndGet());
        List<Object> fileParents = new ArrayList<>();
        fileParents.add(parent);
        file.put("parents", fileParents);
        file.put("explicitlyTrashed", false);
        file.put("file", place.getPath());
        files.put(String.valueOf(file.get("id")), file);
        return file;
    }

    private void reply(HttpExchange exchange, int code, Object json) throws IOException {
        DropboxServer.reply(exchange, code, "application/json; charset=UTF-8", gson.toJson(json));
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
