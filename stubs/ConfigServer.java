/*
 * Stand-in for the app's config server, which can't be had here: a small HTTP server on this
 * machine that serves the files it is given (GET /<name> answers the file's bytes, else 404).
 * App.loadConfig fetches http://127.0.0.1:8765/app.json (the config_url string resource).
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigServer implements AutoCloseable {
    public static final int PORT = 8765;
    private final HttpServer server;
    private final Map<String, Path> files = new ConcurrentHashMap<>();

    public ConfigServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Path file = files.get(exchange.getRequestURI().getPath().substring(1));
            byte[] body = file == null ? new byte[0] : Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Serves file under /name. */
    public ConfigServer serve(String name, Path file) {
        files.put(name, file);
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ConfigServer(PORT).serve("app.json", Path.of(args[0]));
        System.out.println("serving " + args[0] + " at http://127.0.0.1:" + PORT + "/app.json");
    }
}
