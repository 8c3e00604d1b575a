/*
 * Contract for a messaging socket worker: sending text, closing, reconnecting to a URL, attaching
 * messaging state, and setting SNI server names and a message delegate.
 */
package com.telbelia.ws;

public interface BaseMessagingWebSocketWorker {
    public void sendText(String text);

    public void closePeerConnection();

    public void reconnectToUrl(String url);

    public void attachMessagingState(MessagingState messagingState);

    public void setSNIServersName(String[] serverNames);

    public void setMessagingDelegate(VideoChatMessageInterface videoChatMessageInterface);
}
