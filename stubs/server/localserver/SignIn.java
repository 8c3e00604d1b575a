// Part of the local replacement of the chat service: sign-in. POST {social}sessions/<network>
// (fb, vk, android_subscription) with an "access_token" answers a session whose videochat data the
// service signs; a lobby login carrying that data and its signature is signed in.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class SignIn {
    private SignIn() {
    }

    static void install(LocalServer server) {
        server.route("/api/v1/sessions/", exchange -> {
            try {
                answer(server, exchange);
            } catch (JSONException e) {
                LocalServer.respond(exchange, 400, "{\"error\":\"bad request\"}");
            }
        });
        server.loginExtensions.add((s, user, auth) -> {
            String data = auth.optString("VideochatData");
            if (!data.isEmpty() && s.hmac(data).equals(auth.optString("VideochatHmac"))) user.signedIn = true;
            return null;
        });
    }

    private static void answer(LocalServer server, HttpExchange exchange) throws IOException, JSONException {
        String network = exchange.getRequestURI().getPath().substring("/api/v1/sessions/".length());
        JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String token = body.optString("access_token");
        if (!"POST".equals(exchange.getRequestMethod()) || token.isEmpty()) {
            LocalServer.respond(exchange, 401, "{\"error\":\"sign-in refused\"}");
            return;
        }
        String data = new JSONObject().put("network", network).put("token", token).toString();
        JSONObject session = new JSONObject().put("token", "session-" + server.hmac(data)).put("user_id", Math.abs(token.hashCode()))
                .put("isBanned", false).put("new", false).put("videochatDataStr", data).put("videochatHmac", server.hmac(data))
                .put("premium_subscription", new JSONObject().put("active", false).put("user_id", Math.abs(token.hashCode())));
        LocalServer.respond(exchange, 200, session.toString());
    }
}
