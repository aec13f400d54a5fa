package serverjobs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for Twitter's OAuth 1.0a and REST endpoints (Twitter's hosts are out of reach here);
 * twitter4j, the app's client, is pointed at it through its own configuration properties.
 * It hands out one request token, swaps it for an access token when the verifier matches, and keeps the posted tweets.
 */
final class TwitterStandIn {
    static final String VERIFIER = "verifier-1";
    final List<String> tweets = new ArrayList<>();
    private final HttpServer server;
    final String base;

    TwitterStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/oauth/request_token", ex -> answer(ex, 200, "oauth_token=request-1&oauth_token_secret=rs&oauth_callback_confirmed=true"));
        server.createContext("/oauth/access_token", ex -> {
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean ok = body.contains("oauth_verifier=" + VERIFIER) && auth.contains("oauth_token=\"request-1\"");
            answer(ex, ok ? 200 : 401, ok ? "oauth_token=access-1&oauth_token_secret=as&user_id=7&screen_name=me" : "");
        });
        server.createContext("/1.1/account/verify_credentials.json", ex -> {
            boolean ok = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).contains("oauth_token=\"access-1\"");
            answer(ex, ok ? 200 : 401, ok ? user() : "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        });
        server.createContext("/1.1/statuses/update.json", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String status = "";
            for (String pair : body.split("&")) {
                if (pair.startsWith("status=")) status = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
            }
            synchronized (tweets) { tweets.add(status); }
            answer(ex, 200, "{\"id\":" + tweets.size() + ",\"id_str\":\"" + tweets.size() + "\",\"text\":\"posted\","
                    + "\"created_at\":\"Wed Dec 16 00:00:00 +0000 2026\",\"user\":" + user() + "}");
        });
        server.start();
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
    }

    void stop() {
        server.stop(0);
    }

    private static String user() {
        return "{\"id\":7,\"id_str\":\"7\",\"name\":\"Me\",\"screen_name\":\"me\",\"created_at\":\"Wed Dec 16 00:00:00 +0000 2026\"}";
    }

    private static void answer(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
