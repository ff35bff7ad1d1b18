// Stand-in for the ad platform's server, for tests and the example; not the real service.
// Serves each position's ads from stubs/ads/POSITION.json (a JSON array, one ad a line) in turn,
// one ad per request, an empty list for a position with no file; serves the files of stubs/ads/
// under /files/, with "{server}" in the ads replaced by its own address; records and prints every
// request. Run: java stubs/AdServer.java PORT (0 picks a free port).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
    private static final Path ADS = Path.of("stubs", "ads");
    // Every request as "path?query", in the order they came.
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> turns = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String request = exchange.getRequestURI().toString();
        requests.add(request);
        System.out.println("AdServer: " + request);
        byte[] body;
        if (path.equals("/ads")) {
            body = ads(request).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/") && Files.isRegularFile(ADS.resolve(path.substring(7)))) {
            body = Files.readAllBytes(ADS.resolve(path.substring(7)));
        } else if (path.startsWith("/report/")) {
            body = new byte[0];
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String ads(String request) throws IOException {
        Matcher position = Pattern.compile("positionId=([\\w-]+)").matcher(request);
        Path file = position.find() ? ADS.resolve(position.group(1) + ".json") : null;
        if (file == null || !Files.isRegularFile(file)) {
            return "[]";
        }
        List<String> ads = Files.readAllLines(file).stream().map(String::trim)
                .filter(line -> line.startsWith("{")).map(line -> line.replaceAll(",$", "")).toList();
        int turn = turns.merge(position.group(1), 1, Integer::sum) - 1;
        return "[" + ads.get(turn % ads.size()).replace("{server}", url()) + "]";
    }

    public static void main(String[] args) throws IOException {
        System.out.println("AdServer at " + new AdServer(Integer.parseInt(args[0])).url());
    }
}
