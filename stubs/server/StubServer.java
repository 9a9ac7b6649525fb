// Stub server standing in for the launcher's wallpaper back end (Constants.BASE_URL), the weather
// service and the news feeds (database tree and RSS): serves stubs/data/ on the loopback address.
// Run from the project root: java stubs/server/StubServer.java [port]   (default port 8089)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves canned responses from stubs/data on the loopback address: main fixes the port and the
 * base URL that read substitutes into data files, and every request then goes through handle,
 * which drains the body, picks a JSON, RSS, weather or file reply by method and path, answers 404
 * otherwise, and always closes the exchange.
 */
public class StubServer {
    static final Path DATA = Paths.get("stubs", "data").toAbsolutePath();
    static final Pattern TEMPERATURE = Pattern.compile("(\"(?:temp|temp_max)\": )(-?[0-9.]+)");
    static String base;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        base = "http://localhost:" + port + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("Stub server at " + base + " serving " + DATA);
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            exchange.getRequestBody().readAllBytes();
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (method.equals("POST") && path.equals("/api/get")) {
                sendText(exchange, 200, "application/json", "{\"success\": true, \"msg\": " + read("walls.json") + "}");
            } else if (method.equals("POST") && path.equals("/api/get/livewall")) {
                sendText(exchange, 200, "application/json", "{\"success\": true, \"msg\": " + read("livewalls.json") + "}");
            } else if (method.equals("GET") && path.equals("/data/2.5/weather")) {
                weather(exchange);
            } else if (method.equals("GET") && path.equals("/firebase.json")) {
                sendText(exchange, 200, "application/json", read("firebase.json"));
            } else if (method.equals("GET") && path.matches("/rss/[\\w-]+\\.xml") && Files.exists(DATA.resolve(path.substring(1)))) {
                sendText(exchange, 200, "application/rss+xml", read(path.substring(1)));
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                sendFile(exchange, DATA.resolve(path.substring(1)).normalize());
            } else {
                sendText(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    /** weather.json holds one city object per line; temperatures are metric. */
    static void weather(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                query.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        String wanted = "\"name\": \"" + query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT) + "\"";
        for (String line : Files.readAllLines(DATA.resolve("weather.json"), StandardCharsets.UTF_8)) {
            if (line.toLowerCase(Locale.ROOT).contains(wanted)) {
                String json = line.trim().replaceAll(",$", "");
                // Unlike the public weather API this path imitates, which needs a key, answers in
                // Kelvin when units is absent, and converts every temperature field for imperial,
                // this stub ignores the key, returns the stored metric values unless units is
                // imperial, and then converts only temp and temp_max, so 20 becomes 68.0.
                if ("imperial".equals(query.get("units"))) {
                    Matcher matcher = TEMPERATURE.matcher(json);
                    StringBuffer converted = new StringBuffer();
                    while (matcher.find()) {
                        double fahrenheit = Double.parseDouble(matcher.group(2)) * 9 / 5 + 32;
                        matcher.appendReplacement(converted, matcher.group(1) + String.format(Locale.ROOT, "%.1f", fahrenheit));
                    }
                    json = matcher.appendTail(converted).toString();
                }
                sendText(exchange, 200, "application/json", json);
                return;
            }
        }
        sendText(exchange, 404, "application/json", "{\"cod\":\"404\",\"message\":\"city not found\"}");
    }

    /** A data file as text, with "${base}" replaced by this server's base URL. */
    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8).replace("${base}", base);
    }

    static void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void sendFile(HttpExchange exchange, Path file) throws IOException {
        if (!file.startsWith(DATA.resolve("files")) || !Files.isRegularFile(file)) {
            sendText(exchange, 404, "text/plain", "not found");
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
