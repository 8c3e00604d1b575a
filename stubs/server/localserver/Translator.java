// Part of the local replacement of the chat service: the translator, a plain stand-in transform.
package localserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers GET /translate?appid=Bearer+<token>&text=…&from=…&to=… in the translator's XML shape,
 * {@code <string>[to] text</string>} (the text itself when from and to are the same language); a token that the
 * chat socket did not hand out (STT) gets 401.
 */
public class Translator {
    /** The tokens handed out with STT. */
    final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Milliseconds the translator takes to answer. */
    public volatile long delayMs;

    Translator(LocalServer server) {
        server.route("/translate", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            if (!tokens.contains(query.getOrDefault("appid", "").replaceFirst("^Bearer ", ""))) {
                LocalServer.respond(exchange, 401, "");
                return;
            }
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            String text = query.getOrDefault("text", "");
            String to = query.getOrDefault("to", "");
            String translated = to.equals(query.get("from")) ? text : "[" + to + "] " + text;
            LocalServer.respond(exchange, 200, "<string>" + translated.replace("&", "&amp;").replace("<", "&lt;") + "</string>");
        });
    }
}
