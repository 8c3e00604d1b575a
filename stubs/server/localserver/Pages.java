// Part of the local replacement of the chat service: the web pages (rules, privacy, terms, refund) and the chat rules.
package localserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves GET /pages/<page>/<version>/<lang>.html as a small HTML page naming the page and the language, and
 * GET /rules?language=<lang> as the chat rules, {"text": html}.
 */
final class Pages {
    private static final Map<String, String> TITLES = Map.of(
            "rules", "Chat rules",
            "privacy", "Privacy policy",
            "terms", "Terms of use",
            "refund", "Refund policy");
    private static final Pattern PATH = Pattern.compile("/pages/([a-z]+)/(\\d+)/([a-z]+)\\.html");

    private Pages() {
    }

    static void install(LocalServer server) {
        server.route("/rules", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String language = query != null && query.startsWith("language=") ? query.substring(9) : "en";
            String html = "<ol><li>Be polite in {APP_NAME}</li><li>Language: " + language + "</li></ol>";
            LocalServer.respond(exchange, 200, new JSONObject(Map.of("text", html)).toString());
        });
        server.route("/pages/", exchange -> {
            Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
            if (!"GET".equals(exchange.getRequestMethod()) || !m.matches() || !TITLES.containsKey(m.group(1))) {
                LocalServer.respond(exchange, 404, "not found");
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=" + StandardCharsets.UTF_8.name());
            LocalServer.respond(exchange, 200, "<html><body><h1>" + TITLES.get(m.group(1)) + "</h1>"
                    + "<p>Language: " + m.group(3) + ", version " + m.group(2) + "</p></body></html>");
        });
    }
}
