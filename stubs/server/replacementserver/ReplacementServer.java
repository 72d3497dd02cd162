package replacementserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Stand-in for the app's backend and its file hosts: a small HTTP server on 127.0.0.1 with a free
 * port. The app reaches it through the "server.host" setting (Defaults.serverUrl), which replaces
 * the host of every server URL. It serves the files of its data folder by their URL path.
 */
public class ReplacementServer {

    private final HttpServer server;
    private final File dataDir;

    /**
     * Starts the server on a free port, serving the given data folder.
     */
    public ReplacementServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on a copy of the seeded data folder (stubs/server/data), so that what
     * requests store leaves the seed as it is.
     */
    public static ReplacementServer startWithSeedData() throws IOException {
        File seed = new File(System.getProperty("replacementserver.seed", "stubs/server/data"));
        File copy = Files.createTempDirectory("replacement-server").toFile();
        try (Stream<Path> paths = Files.walk(seed.toPath())) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = copy.toPath().resolve(seed.toPath().relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
        return new ReplacementServer(copy);
    }

    /**
     * Returns the value of the app's "server.host" setting that points it at this server.
     */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Returns the folder whose "files" folder holds what the server serves by path.
     */
    public File getDataDir() {
        return dataDir;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            File file = new File(new File(dataDir, "files"), uri.getPath());
            if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
