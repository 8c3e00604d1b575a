package com.telbelia.ws;

import com.utils.RC4;

/**
 * Base of the lobby (login and registration) workers: the first binary frame from the server is the
 * key of the two RC4 coders, one per direction.
 */
public abstract class LobbyWithCoders {
    protected boolean isKeyWaiting;
    protected RC4 sendCoder;
    protected RC4 incomeCoder;

    protected void initCoders(byte[] key) {
        sendCoder = new RC4(key);
        incomeCoder = new RC4(key);
    }

    public abstract void setSNIServerName(String serverName);

    public abstract void setSNIServersName(String[] serverNames);
}
