/*
 * Holds the identifiers and flags that describe the messaging session, as a plain holder with no
 * logic and no synchronization. The socket worker in this package receives an instance through
 * attachMessagingState and reads or writes its public fields directly, mostly from callbacks
 * posted to the UI thread. The private fields are reached only through the getters and setters
 * below. Any code that shares the instance sees the same values, so a flag one caller sets changes
 * how the worker reacts to the next socket event.
 */
package com.telbelia.ws;


public final class MessagingState {
    /**
     * Written from the Id field of an OBS message and read again when an OWD message arrives, so
     * the OWD handler reports the id from the most recent OBS.
     */
    public long adminId;
    public boolean isDialogOpened;

    private boolean iceBatchEnabled;
    private boolean iceCompressionEnabled;

    private boolean isMaybeReconnectToInterlocutor;

    private boolean isMaybeReconnectToInterlocutorAndAbort;

    public long pairId;

    /**
     * Starts at -1, unlike pairId, which defaults to 0, so getPairIdDuringReconnect returns -1
     * until setPairIdDuringReconnect is called.
     */
    private long pairIdDuringReconnect = -1;
    public boolean isMaster;
    public boolean isConnectedToChatServer;
    /**
     * The worker shown here only ever clears this flag: on each incoming decoded frame, on
     * connect, on connect error and on disconnect.
     */
    public boolean isInReconnectingToLobbyState;

    private boolean isRequireIgnoreNextLoginToLobby;
    /**
     * Set by reconnectToUrl and used there as a guard against overlapping reconnects. It is
     * cleared by an incoming message, by a connect error or disconnect, by a failed createSocket
     * and by ignoreReconnect.
     */
    public boolean isInReconnectingState;

    private boolean isCanReconnect;
    private boolean isIgnoreError;
    /**
     * A one-shot switch. While it is true, the next connect error or disconnect skips
     * onConnectionAborted, and that callback then resets it to false.
     */
    public boolean isIgnoreReconnectAndWaitingForceReconnect;
    private boolean isWaitingNXTFromOffline;
    private boolean isWaitingDEAFromOffline;
    /**
     * Reset to false by the worker on connect error and on disconnect.
     */
    public boolean isLoggedInWithBinaryProcess;
    public boolean mediaStreamConnectDuringCubeAnimation;

    private boolean isWRD;
    public boolean isSearchState;

    /**
     * Defaults to -1, while reportedPairId defaults to 0.
     */
    private long originalPairId = -1;
    private long reportedPairId;

    public boolean getIceBatchEnabled() {
        return iceBatchEnabled;
    }

    public boolean getIceCompressionEnabled() {
        return iceCompressionEnabled;
    }

    public long getOriginalPairId() {
        return originalPairId;
    }

    public long getPairIdDuringReconnect() {
        return pairIdDuringReconnect;
    }

    public long getReportedPairId() {
        return reportedPairId;
    }

    public boolean isCanReconnect() {
        return isCanReconnect;
    }

    public boolean isIgnoreError() {
        return isIgnoreError;
    }

    public boolean isMaybeReconnectToInterlocutor() {
        return isMaybeReconnectToInterlocutor;
    }

    public boolean isMaybeReconnectToInterlocutorAndAbort() {
        return isMaybeReconnectToInterlocutorAndAbort;
    }

    public boolean isRequireIgnoreNextLoginToLobby() {
        return isRequireIgnoreNextLoginToLobby;
    }

    public boolean isWRD() {
        return isWRD;
    }

    public boolean isWaitingDEAFromOffline() {
        return isWaitingDEAFromOffline;
    }

    public boolean isWaitingNXTFromOffline() {
        return isWaitingNXTFromOffline;
    }

    public void setCanReconnect(boolean canReconnect) {
        isCanReconnect = canReconnect;
    }

    public void setIceBatchEnabled(boolean iceBatchEnabled) {
        this.iceBatchEnabled = iceBatchEnabled;
    }

    public void setIceCompressionEnabled(boolean iceCompressionEnabled) {
        this.iceCompressionEnabled = iceCompressionEnabled;
    }

    public void setIgnoreError(boolean ignoreError) {
        isIgnoreError = ignoreError;
    }

    public void setMaybeReconnectToInterlocutor(boolean maybeReconnectToInterlocutor) {
        isMaybeReconnectToInterlocutor = maybeReconnectToInterlocutor;
    }

    public void setMaybeReconnectToInterlocutorAndAbort(boolean maybeReconnectToInterlocutorAndAbort) {
        isMaybeReconnectToInterlocutorAndAbort = maybeReconnectToInterlocutorAndAbort;
    }

    public void setOriginalPairId(long originalPairId) {
        this.originalPairId = originalPairId;
    }

    public void setPairIdDuringReconnect(long pairIdDuringReconnect) {
        this.pairIdDuringReconnect = pairIdDuringReconnect;
    }

    public void setReportedPairId(long reportedPairId) {
        this.reportedPairId = reportedPairId;
    }

    public void setRequireIgnoreNextLoginToLobby(boolean requireIgnoreNextLoginToLobby) {
        isRequireIgnoreNextLoginToLobby = requireIgnoreNextLoginToLobby;
    }

    public void setWRD(boolean WRD) {
        isWRD = WRD;
    }

    public void setWaitingDEAFromOffline(boolean waitingDEAFromOffline) {
        isWaitingDEAFromOffline = waitingDEAFromOffline;
    }

    public void setWaitingNXTFromOffline(boolean waitingNXTFromOffline) {
        isWaitingNXTFromOffline = waitingNXTFromOffline;
    }
}
