// Stand-in for the setting and report servers, which can't be had here: on the JDK's HttpServer,
// GET /setting answers with the setting JSON of a file, and each report POSTed to /report is kept
// and printed.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    public final List<String> settingQueries = new CopyOnWriteArrayList<>();
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public StubServer(int port, Path settingFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/setting", exchange -> {
            settingQueries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
            answer(exchange, Files.readAllBytes(settingFile));
        });
        server.createContext("/report", exchange -> {
            String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("StubServer report: " + report);
            reports.add(report);
            answer(exchange, "{}".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
