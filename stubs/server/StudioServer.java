// Stand-in for the game's server behind Common's addresses, which can't be had here; README.md says what it serves.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class StudioServer {
    private final HttpServer server;
    private final Path dir;

    public StudioServer(int port, Path dir) throws IOException {
        this.dir = dir.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        byte[] body;
        if (path.equals("/api/get_notice")) {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer;
            Path notice = dir.resolve("notice.txt");
            if ("1".equals(form.get("dataType"))) {
                String line = String.format("aid=%s\tch=%s\tver=%s\timei=%s\tmodel=%s\tdata=%s%n", form.get("aid"),
                        form.get("ch"), form.get("ver"), form.get("imei"), form.get("model"), form.get("data"));
                Files.write(dir.resolve("events.log"), line.getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                answer = "{\"respCode\":1}";
            } else if (Files.isRegularFile(notice)) {
                answer = "{\"respCode\":1,\"respMsg\":" + quote(Files.readString(notice)) + "}";
            } else {
                answer = "{\"respCode\":0}";
            }
            body = answer.getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = dir.resolve(path.substring(1)).normalize();
            if (file.startsWith(dir) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                code = 404;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + '"';
    }
}
