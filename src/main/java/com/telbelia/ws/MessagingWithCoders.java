package com.telbelia.ws;

import com.utils.RC4;

/**
 * Base of the chat-socket workers: the RC4 coders keyed by the server's first binary frame, and the
 * session state shared with the interactor.
 */
public abstract class MessagingWithCoders {
    protected boolean isKeyWaiting;
    protected RC4 sendCoder;
    protected RC4 incomeCoder;
    protected MessagingState messagingState;

    protected void initCoders(byte[] key) {
        sendCoder = new RC4(key);
        incomeCoder = new RC4(key);
    }

    public abstract void sendText(String text);

    public void close() {
    }

    /**
     * Leaves the current dialog.
     */
    public void closePeerConnection() {
        sendText("DEA{}");
    }
}
