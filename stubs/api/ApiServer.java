/*
 * STAND-IN for the app's invitation-code web API (the real server can't be had here): a small working
 * server that keeps its codes in memory. Run it with the JDK alone: java stubs/api/ApiServer.java PORT
 * (port 0 takes a free one) and point the app at it with the "apiBaseUrl" preference, http://HOST:PORT/api/.
 *   POST /api/userinvitationcode {"code": "..."}: an unknown code gets a new unique code with sharecount 0;
 *     a known one gets itself and how many times others entered it since the last such request.
 *   POST /api/hasinvitationcode {"code": "..."}: a known code counts one share for its owner, 200 {"success": true};
 *     an unknown or empty one, 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final Pattern CODE = Pattern.compile("\"code\"\\s*:\\s*\"([^\"]*)\"");
    private static final Map<String, Integer> sharesSinceAsked = new HashMap<>();
    private static final Random random = new Random();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/userinvitationcode", exchange -> {
            String code = codeOf(exchange);
            Integer shares;
            synchronized (sharesSinceAsked) {
                if (!sharesSinceAsked.containsKey(code)) {
                    do {
                        code = String.valueOf(100000 + random.nextInt(900000));
                    } while (sharesSinceAsked.containsKey(code));
                }
                shares = sharesSinceAsked.put(code, 0);
            }
            answer(exchange, 200, "{\"code\": \"" + code + "\", \"sharecount\": " + (shares == null ? 0 : shares) + "}");
        });
        server.createContext("/api/hasinvitationcode", exchange -> {
            String code = codeOf(exchange);
            boolean known;
            synchronized (sharesSinceAsked) {
                known = sharesSinceAsked.computeIfPresent(code, (owner, shares) -> shares + 1) != null;
            }
            answer(exchange, known ? 200 : 404, known ? "{\"success\": true}" : "{\"success\": false}");
        });
        server.start();
        System.out.println("listening on port " + server.getAddress().getPort());
    }

    private static String codeOf(HttpExchange exchange) throws IOException {
        Matcher matcher = CODE.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        return matcher.find() ? matcher.group(1) : "";
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
