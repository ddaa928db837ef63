// Stand-in for the app's backend server (not to be had here): a small HTTP server on the loopback
// address that does each endpoint's work and keeps every form posted to it. The app reaches it through the system property
// otg.server (see Config), set to address().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private HttpServer server;
    private int port;

    /** Starts on a free port the first time, and on that same port again after stop(). */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(LOOPBACK, port), 0);
        port = server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String address() {
        return "http://" + LOOPBACK.getHostAddress() + ":" + port;
    }

    /** The forms posted to an endpoint, such as /contact/otg, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        try {
            if (path.equals("/icon.png")) {
                answer = Files.readAllBytes(Paths.get("stubs/icon.png"));
            } else {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    received.computeIfAbsent(path, key -> new ArrayList<>()).add(form);
                }
                answer = answer(path, form).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, answer.length);
        } catch (RuntimeException e) {
            answer = "nok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, answer.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String answer(String path, Map<String, String> form) throws IOException {
        switch (path) {
            case "/ping/otg":
                return String.valueOf(Integer.parseInt(form.get("question")) + 1);
            case "/ourapps/otg":
                return new String(Files.readAllBytes(Paths.get("stubs/ourapps.json")), StandardCharsets.UTF_8)
                        .replace("{server}", address());
            case "/contact/otg":
                return check(form, "name", "mail", "message");
            case "/otg/result":
                return check(form, "result");
            case "/token/otg":
                return check(form, "token");
            default:
                throw new IllegalArgumentException("no endpoint " + path);
        }
    }

    private static String check(Map<String, String> form, String... fields) {
        for (String field : fields) {
            if (form.get(field) == null || form.get(field).isEmpty()) return "nok";
        }
        return "ok";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
