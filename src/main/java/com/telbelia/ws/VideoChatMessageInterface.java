/*
 * Declares the callbacks a video chat listener implements. Several carry a String payload, numeric
 * ids and counts come as long, and onImMaster takes a Boolean.
 */
package com.telbelia.ws;

public interface VideoChatMessageInterface {
    void onServerError(String message);
    void onServerSocialLoginError();
    void onLoginMessage();
    /**
     * A boxed Boolean, so unlike the other parameters it can arrive as null.
     */
    void onImMaster(Boolean master);
    void onBeginDialog(String message);
    void onEndDialog();
    void onDescriptionReceived(String message);
    void onIceCandidateReceived(String candidate);
    void onProcessData();
    void onInterlocutorMessage(String message);
    void onOnlineUsers(long users);
    void onConnected();
    void onUpdateDataDialog(String data);
    void onReported();
    void onNoFaceDataReceived(String data);
    void onAdminDescriptionReceived(String description, long idAdmin);
    void onConnectionAborted();
    void onStreamForAdminRequest(long id);
    void onRequireScreenshotWithServerRequest(String data);
    void onRequireInterlocutorScreenshotWithServerRequest(String data);
    void onConnectionAbortedFromOtherClient();
    void onAdminIce(String data);
}
