// Part of the local replacement of the chat service: its moderator side. It sends a user's chat
// connection the service's requests during a dialog (GEP, GPP, OBS, OWD, OIC, UDD, NTF), takes the
// app's replies (they are in LocalServer.receivedFrames), answers GTC with new TURN credentials
// (TUC), and can ask logins for an app update.
package localserver;

import org.json.JSONObject;

public final class Admin implements LocalServer.ChatExtension, LocalServer.LoginExtension {
    /** While 0..3, logins are admitted with this ViewPosition (PublicHeaderDef.AppUpdatePosition). */
    public volatile int updateViewPosition = -1;
    /** The least app version the update asks for. */
    public volatile int minVersionCode;
    private final LocalServer server;

    private Admin(LocalServer server) {
        this.server = server;
    }

    static Admin install(LocalServer server) {
        Admin admin = new Admin(server);
        server.chatExtensions.add(admin);
        server.loginExtensions.add(admin);
        return admin;
    }

    /** Sends a frame to the user's chat connection. */
    public void send(String userId, String code, JSONObject payload) {
        synchronized (server) {
            server.send(server.chatClient(userId), code, payload);
        }
    }

    @Override
    public boolean onFrame(LocalServer server, LocalServer.ChatClient client, String code, JSONObject payload) throws Exception {
        switch (code) {
            case "GTC":
                server.send(client, "TUC", new JSONObject().put("User", "local").put("Password", server.hmac(client.user.id)));
                return true;
            case "GEP":
            case "GPP":
            case "OWD":
            case "OIC":
            case "UED":
                return true;
            default:
                return false;
        }
    }

    @Override
    public JSONObject onLogin(LocalServer server, LocalServer.User user, JSONObject auth) throws Exception {
        if (updateViewPosition < 0) return null;
        return new JSONObject().put("ChatAddr", server.socketUrl() + "/chat").put("Online", server.onlineCount())
                .put("ViewPosition", updateViewPosition).put("MinVersionCode", minVersionCode);
    }
}
