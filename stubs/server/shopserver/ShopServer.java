// Stand-in for the shop server (not to be had here): a small HTTP server on 127.0.0.1 that answers
// each request path with the JSON document stored for that path in its data folder
// (<data>/<path>.json, e.g. <data>/mmtv2-user/account/loginShop.json), 404 for a path with none,
// and appends every request (method, path, headers, body) to <data>/requests.log.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopServer {

    /** One request as the server received it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private static ShopServer shared;

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private File data;

    public ShopServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server of this JVM, started on first use with an empty data folder. */
    public static synchronized ShopServer shared() throws IOException {
        if (shared == null) {
            shared = new ShopServer(Files.createTempDirectory("shop-data").toFile());
        }
        return shared;
    }

    /** The data folder of the server of this JVM. */
    public static File sharedData() {
        try {
            return shared().data();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized File data() {
        return data;
    }

    /** Serves another data folder from now on and forgets the requests seen so far. */
    public synchronized void use(File data) {
        this.data = data;
        requests.clear();
    }

    /** Stores the document answered for a path such as "mmtv2-user/account/loginShop". */
    public void put(String path, String json) throws IOException {
        File file = new File(data(), path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests made to one path, oldest first. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests()) {
            if (request.path.equals("/" + path)) found.add(request);
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body);
        File file;
        synchronized (this) {
            requests.add(request);
            StringBuilder log = new StringBuilder(request.method).append(' ').append(path).append('\n');
            for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
                log.append(header.getKey()).append(": ").append(String.join(", ", header.getValue())).append('\n');
            }
            log.append('\n').append(body).append("\n\n");
            Files.write(new File(data, "requests.log").toPath(), log.toString().getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            file = new File(data, path.substring(1) + ".json");
        }
        byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
