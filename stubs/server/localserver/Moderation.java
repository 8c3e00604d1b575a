// Part of the local replacement of the chat service: reports, bans and the paid unban.
package localserver;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes reports (REP, answered with REN), answers the login of a banned user with the ban, and lifts a ban on a
 * paid unban request (POST /unban/unbans/android with BanId and PurchaseToken).
 */
public class Moderation {
    /** The reports taken, each with the reporter's and the reported user's ids. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> bans = new ConcurrentHashMap<>();
    private long nextBanId = 1;

    Moderation(LocalServer server) {
        server.chatExtensions.add((s, client, code, payload) -> {
            if (!code.equals("REP")) return false;
            payload.put("Reporter", client.user.id).put("Reported", client.partner == null ? "" : client.partner.user.id);
            reports.add(payload);
            s.send(client, "REN", new JSONObject());
            return true;
        });
        server.loginExtensions.add((s, user, auth) -> {
            JSONObject ban = bans.get(user.id);
            if (ban == null) return null;
            long left = (ban.getLong("Until") - System.currentTimeMillis()) / 1000;
            if (left <= 0) {
                bans.remove(user.id);
                return null;
            }
            JSONObject reply = new JSONObject(ban.toString()).put("Duration", left).put("Online", s.onlineCount());
            reply.remove("Until");
            return reply;
        });
        server.route("/unban/unbans/android", exchange -> {
            JSONObject request;
            try (InputStream in = exchange.getRequestBody()) {
                request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                LocalServer.respond(exchange, 400, "{}");
                return;
            }
            boolean lifted = !request.optString("PurchaseToken").isEmpty()
                    && bans.values().removeIf(ban -> ban.optLong("BanId") == request.optLong("BanId"));
            LocalServer.respond(exchange, lifted ? 200 : 404, "{}");
        });
    }

    /** Bans the user for the given seconds, with the picture of the last report against them if there is one. */
    public synchronized long ban(String userId, int reason, long seconds) throws Exception {
        long banId = nextBanId++;
        JSONObject ban = new JSONObject().put("BanId", banId).put("Reason", reason).put("Country", "ZZ")
                .put("Until", System.currentTimeMillis() + seconds * 1000);
        for (JSONObject report : reports) {
            if (report.optString("Reported").equals(userId)) ban.put("Picture", report.getJSONArray("Pics").getString(0));
        }
        bans.put(userId, ban);
        return banId;
    }
}
