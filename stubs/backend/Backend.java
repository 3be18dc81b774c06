// Stand-in for the dash86 site's backend, which can't be had here. It computes each reply from the request
// and from the files in its data folder, read anew on every request:
//   GET  /auth/endpoint_url.php?id=N  the app links (live-chat licence, register and forgot-password pages)
//   POST /auth/login.php              the sign-in: 3 maintenance, 1 package number not served, 0 unknown user
//                                     or wrong password, 15 blocked, else the member page with a fresh token
//   GET  /member.php?token=T, and the files under www/ (the navigation icons, the pages the links name)
// Start: java stubs/backend/Backend.java [port [data folder]]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {

    private final Path data;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private HttpServer server;

    public Backend(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(Paths.get(args.length > 1 ? args[1] : "stubs/backend/data"));
        int port = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("dash86 backend on http://127.0.0.1:" + port);
    }

    // Serves on the loopback address; port 0 takes a free one. Returns the port.
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/auth/endpoint_url.php", this::config);
        server.createContext("/auth/login.php", this::login);
        server.createContext("/member.php", this::member);
        server.createContext("/", this::file);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private Properties settings() throws IOException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(data.resolve("backend.properties"))) {
            settings.load(reader);
        }
        return settings;
    }

    private static boolean served(Properties settings, String packageNumber) {
        return Arrays.asList(settings.getProperty("packages").split(",")).contains(packageNumber);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static String site(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private void config(HttpExchange exchange) throws IOException {
        Properties settings = settings();
        if (!served(settings, form(exchange.getRequestURI().getRawQuery()).get("id"))) {
            reply(exchange, 404, "text/plain", "unknown id");
            return;
        }
        reply(exchange, 200, "application/json", "{\"livechat_license\":\"" + settings.getProperty("livechat_license")
                + "\",\"register\":\"" + site(exchange) + settings.getProperty("register")
                + "\",\"forgetpass\":\"" + site(exchange) + settings.getProperty("forgetpass") + "\"}");
    }

    private void login(HttpExchange exchange) throws IOException {
        Properties settings = settings();
        Map<String, String> request = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String[] user = null;
        for (String line : Files.readAllLines(data.resolve("users.txt"))) {
            String[] fields = line.split(",");
            if (fields.length == 3 && fields[0].equals(request.get("user_id"))) user = fields;
        }
        String answer;
        if (Boolean.parseBoolean(settings.getProperty("maintenance"))) answer = "3";
        else if (!served(settings, request.get("package_number"))) answer = "1";
        else if (user == null || !user[1].equals(request.get("password"))) answer = "0";
        else if ("blocked".equals(user[2])) answer = "15";
        else {
            String token = UUID.randomUUID().toString();
            tokens.put(token, user[0]);
            answer = site(exchange) + "/member.php?token=" + token;
        }
        reply(exchange, 200, "text/plain", answer);
    }

    private void member(HttpExchange exchange) throws IOException {
        String user = tokens.get(String.valueOf(form(exchange.getRequestURI().getRawQuery()).get("token")));
        if (user == null) reply(exchange, 403, "text/plain", "not signed in");
        else reply(exchange, 200, "text/html", "<html><body><h1>Welcome, " + user + "</h1></body></html>");
    }

    private void file(HttpExchange exchange) throws IOException {
        Path www = data.resolve("www").normalize();
        Path file = www.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(www) || !Files.isRegularFile(file)) {
            reply(exchange, 404, "text/plain", "not found");
            return;
        }
        reply(exchange, 200, file.toString().endsWith(".svg") ? "image/svg+xml" : "text/html", Files.readString(file));
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
