/*
 * Holds one process-wide video-chat session, reached through shared(), that screens drive and that
 * the chat socket's worker calls back into. connect resets the session, builds a new
 * StreamManager, fetches the remote config and then logs in with a stored identity or registers;
 * completion handlers later open the chat socket through start. On that socket, onConnected sends
 * the login, onLoginMessage resumes any search, and dialogs exchange SDP (WRD) and ICE (ICE) text
 * messages tied to the current PairId. Admin viewers get separate peer connections keyed by admin
 * id (OBS, OWD, OIC). A lost socket schedules a relogin on the main-looper handler, with a delay
 * that steps up through the remote config's timeouts.
 */
package com.lanritia

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.chat.ruletka.PublicHeaderDef
import com.chat.ruletka.utils.SignalingParams
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.model.commonModels.OriginModel
import com.model.commonModels.UserData
import com.model.uimodels.areYouThereModel.AreYouThereModel
import com.services.FirebaseConfigModel
import com.services.FirebaseRemoteConfigService
import com.services.TranslationStateModel
import com.syvitra.RatingSettings
import com.syvitra.SharedPreferencesManager
import com.telbelia.socialNetwork.apiWorkers.SocialNetworkApi
import com.telbelia.ws.BaseMessagingWebSocketWorker
import com.telbelia.ws.LoginWebSocketOkHttpWorker
import com.telbelia.ws.LoginWebSocketWorker
import com.telbelia.ws.MessagingState
import com.telbelia.ws.MessagingWebSocketOkHttpWorker
import com.model.commonModels.SexModel
import com.telbelia.ws.MessagingWebSocketWorker
import com.telbelia.ws.RegisterWebSocketOkHttpWorker
import com.telbelia.ws.RegisterWebSocketWorker
import com.telbelia.ws.VideoChatMessageInterface
import com.user.UserLocalStorage
import com.utils.BitmapUtils
import com.utils.FaceDetector
import com.utils.ThreadUtils
import com.utils.VideoChatSex
import com.utils.WebRTCSignalingConfiguration
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import java.util.Locale
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import peerconnection.AdminPeerConnectionHolder
import uistate.UiState

/**
 * The video-chat session shared by the screens: remote config, registration and login on the
 * lobby socket, the chat socket, and the dialogs with their peer connections.
 */
class VideoChatInteractor private constructor() : VideoChatMessageInterface {

    /**
     * The screen's side of a login.
     */
    interface UserLoginHandler {
        fun onUserLoginFail(message: String?, socialLoginState: Int)
        fun onUserLoginSuccessWithUpdateView()
        fun onUserLoginShowLoginView(online: Long)
        fun onUserLoginSuccessWithBan(banModel: BanModel?)
    }

    /**
     * Stored as its Int value in socialLoginSate: connect resets it to NotRequired, and
     * onServerSocialLoginError sets RequireLoggedIn.
     */
    enum class SocialLoginState(val value: Int) {
        NotRequired(0),
        RequireLoggedIn(1)
    }

    /**
     * Log tag used by both SDP observers for create and set failures.
     */
    val tag = "VideoChatInteractor"

    /**
     * translateFrom is the UI language, requireTranslateMessages the settings' translate switch;
     * both are saved by SharedPreferencesManager.
     */
    @JvmField
    var translationStateModel = TranslationStateModel()

    /**
     * Source of every preferences read; while it is null, useOkHttp returns false and sendNext,
     * nextSex and clearShowAreYouThereState do nothing.
     */
    var activityContext: Activity? = null
    var userLoginHandler: UserLoginHandler? = null
    var userInteractorHandler: UserInteractorHandler? = null
    /**
     * connect replaces it with a fresh object; start hands the current instance to the chat
     * worker, so flags set there and here are shared.
     */
    var messagingState = MessagingState()
    var socialLoginSate = SocialLoginState.NotRequired.value
    var originalLoginJson = JSONObject()
    /**
     * The stored identity, or null when there is none; loginWithStoredIdentity chooses login over
     * registration on it, and onConnected takes UserId and Hmac from it.
     */
    var originalUserRegistrationJson: JSONObject? = null
    var originModel = OriginModel()
    var ratingSettings = RatingSettings()
    /**
     * Width in pixels of the pictures sendVideoFrameResponse sends; the height follows the frame's
     * aspect ratio.
     */
    var bitmapSize = PublicHeaderDef.BITMAP_SIZE
    var userActivityFrameModel = UserActivityFrameModel()
    /** The app's own version code, compared with the login reply's least version. */
    var minVersionCodeForUpdate = 0
    var forceRegistrationAttempt = 0
    var banModel: BanModel? = null
    /**
     * Partner pictures collected for a report; closeDialog and onReported clear them, so they only
     * ever belong to one dialog.
     */
    val reportedImages = ArrayList<String>()
    var videochatUserData: UserData? = null
    var userPhoneState: UserLocalStorage? = null
    var streamManager: StreamManager? = null
    lateinit var socialNetworkApi: SocialNetworkApi
    /** The country the service sees for this user, from the login reply. */
    var loginCountry = "ZZ"
    /** The country of the current dialog's partner. */
    var partnerCountry = "ZZ"
    /**
     * Restored from preferences in connect and cycled by nextSex; its serverType goes out as
     * Gender in each NXT.
     */
    var selectedSex = VideoChatSex.MALE

    /**
     * Read on each access, so every URL and timeout lookup sees the model as it stands after
     * fetchConfig.
     */
    val configModel: FirebaseConfigModel
        get() = FirebaseRemoteConfigService.firebaseRemoteConfigModel

    /**
     * Relogins are posted here, and mainScope dispatches through it too, so debounced jobs run on
     * the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single instance, so that removeCallbacks in connect and reloginWithTimer can cancel a
     * relogin that is still pending.
     */
    private val reloginRunnable = Runnable { loginWithStoredIdentity() }
    /**
     * Index into webSocketTimeouts; it is kept within bounds when read.
     */
    private var reloginStep = 0
    /**
     * Null until start runs; until then sendText drops every message.
     */
    private var messagingWorker: BaseMessagingWebSocketWorker? = null
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    /** The user's extra data sent with UED (UserJsonUtils). */
    var extraUserData = JSONObject()
    /** The open dialog's data, as the last UDD sent it. */
    var dialogData: DialogData? = null
    /**
     * SupervisorJob keeps one failed job from cancelling the scope, and the executor posts each
     * task to the main-looper handler.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + Executor { handler.post(it) }.asCoroutineDispatcher())
    private var outputStreamSettingsJob: Job? = null
    /**
     * The last reported size, kept even while disconnected, so onLoginMessage can send it again
     * after each login.
     */
    private var outputStreamSize: Point? = null

    /**
     * Fills the translation model from preferences, passing the device language and false as the
     * fallbacks.
     */
    fun restoreTranslationState(context: Context) {
        val preferences = SharedPreferencesManager(context)
        translationStateModel.translateFrom = preferences.fetchTranslateFrom(Locale.getDefault().language)
        translationStateModel.requireTranslateMessages = preferences.fetchIsTranslateMessages(false)
    }

    /**
     * Starts a session for the screen: the remote config first, then registration or login.
     */
    fun connect(activity: Activity, login: UserLoginHandler, interactorHandler: UserInteractorHandler) {
        // Cancels a relogin pending from an earlier session so it cannot fire after the new
        // connect.
        handler.removeCallbacks(reloginRunnable)
        activityContext = activity
        userLoginHandler = login
        userInteractorHandler = interactorHandler
        messagingState = MessagingState()
        socialLoginSate = SocialLoginState.NotRequired.value
        originalUserRegistrationJson = null
        videochatUserData = null
        reloginStep = 0
        forceRegistrationAttempt = 0
        // This version code is later compared with the login reply's least version.
        minVersionCodeForUpdate = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
        userPhoneState = UserLocalStorage(activity)
        // A new StreamManager on each connect initializes WebRTC and starts the camera capture.
        streamManager = StreamManager(activity)
        socialNetworkApi = SocialNetworkApi()
        // When no sex is saved, the stored value falls back to MALE's serverType.
        selectedSex = VideoChatSex.init(SharedPreferencesManager(activity).fetchSelectedSex(VideoChatSex.MALE.serverType))
        interactorHandler.onSetupSex(SexModel(selectedSex.serverType, selectedSex.imageDrawable))
        interactorHandler.onLoading()
        // Login waits for the config, because the socket URLs and relogin timeouts come from
        // configModel.
        FirebaseRemoteConfigService.fetchConfig(object : FirebaseRemoteConfigService.Handler {
            override fun onFetched(model: FirebaseConfigModel) {
                ratingSettings.ratingModel = model.ratingModel
                ratingSettings.startWatchReviewFlow = true
                loginWithStoredIdentity()
            }
        }, false)
    }

    /**
     * Logs in with the identity of this session or of the device's store; registers without one.
     */
    private fun loginWithStoredIdentity() {
        // An identity already held in memory, for example on a relogin after the socket was lost,
        // skips the storage read.
        if (originalUserRegistrationJson != null) {
            internalLogin(userLoginHandler)
            return
        }
        // Registration runs when the store has no data or the stored userID is empty.
        userPhoneState?.readDataFromExtStorageAndApplicationStorage { userData, json, _, _, hasData, _ ->
            if (hasData && userData != null && userData.userID.isNotEmpty()) {
                videochatUserData = userData
                originalUserRegistrationJson = json
                internalLogin(userLoginHandler)
            } else {
                internalRegister(userLoginHandler)
            }
        }
    }

    /**
     * The transport choice comes from a preference; without an activity it defaults to false.
     */
    private fun useOkHttp(): Boolean {
        val context = activityContext ?: return false
        return SharedPreferencesManager(context).fetchIsUseOkHttp(false)
    }

    fun internalRegister(login: UserLoginHandler?) {
        // The lobby reconnect flag is set before the request goes out.
        messagingState.isInReconnectingToLobbyState = true
        val url = configModel.urlConfig.registerWSURL
        val completionHandler = VideoChatLoginCompletionHandler(this, login)
        if (useOkHttp()) {
            RegisterWebSocketOkHttpWorker.shared().registerWithUrl(url, completionHandler)
        } else {
            RegisterWebSocketWorker.shared().registerWithUrl(url, completionHandler)
        }
    }

    /**
     * Sends "L" + the identity, with the signed-in session's data when there is one.
     */
    fun internalLogin(login: UserLoginHandler?) {
        // Copying through toString keeps the puts below out of the stored identity; with no
        // identity the copy starts as {}.
        val auth = JSONObject(originalUserRegistrationJson?.toString() ?: "{}")
        val videoChatData = VideoChatData.INSTANCE
        // The signed-in session's data and its HMAC are added only when videoChatDataStr is set.
        if (videoChatData.videoChatDataStr != null) {
            auth.put("VideochatData", videoChatData.videoChatDataStr)
            auth.put("VideochatHmac", videoChatData.videoChatHmac)
        }
        messagingState.isInReconnectingToLobbyState = true
        val url = configModel.urlConfig.loginWSURL
        val completionHandler = InternalLoginCompletionHandler(this, login)
        if (useOkHttp()) {
            LoginWebSocketOkHttpWorker.shared().loginWithUrl(url, auth.toString(), completionHandler)
        } else {
            LoginWebSocketWorker.shared().loginWithUrl(url, auth.toString(), completionHandler)
        }
    }

    /** The relogin delays step through the remote config's websocket_timeouts. */
    fun increaseReloginTime() {
        // Example: with timeouts [1000, 3000, 10000], steps go 0, 1, 2, 2. With an empty list the
        // step becomes -1, which reloginWithTimer then clamps.
        reloginStep = minOf(reloginStep + 1, configModel.reconnection.webSocketTimeouts.size - 1)
    }

    fun resetReloginTime() {
        reloginStep = 0
    }

    fun reloginWithTimer() {
        handler.removeCallbacks(reloginRunnable)
        val timeouts = configModel.reconnection.webSocketTimeouts
        // An empty list means no delay; otherwise the step is clamped into range, so step 1 of
        // [1000, 3000] waits 3000 ms.
        val delay = if (timeouts.isEmpty()) 0L else timeouts[reloginStep.coerceIn(0, timeouts.size - 1)].toLong()
        handler.postDelayed(reloginRunnable, delay)
    }

    /**
     * Only login replies that carry Country change loginCountry; optString falls back to the
     * current value.
     */
    fun setupUser(json: JSONObject, fromLogin: Boolean) {
        if (fromLogin && json.has("Country")) {
            loginCountry = json.optString("Country", loginCountry)
        }
    }

    fun logout(context: Context?) {
        // With a null context nothing is cleared.
        if (context != null) VideoChatData.INSTANCE.clear(context)
    }

    /**
     * Resets the saved "are you there" state that onNoFaceDataReceived stores, setting it to 0 and
     * the picture to empty.
     */
    fun clearShowAreYouThereState() {
        val context = activityContext ?: return
        val preferences = SharedPreferencesManager(context)
        preferences.storeShowAreYouThereDialogState(0)
        preferences.storeShowAreYouThereDialogStateBase64image("")
    }

    /**
     * Opens the chat socket at the login reply's address, with the worker that the useOkHttp
     * preference names.
     */
    fun start(chatAddr: String) {
        // The worker is chosen again on each start, so a changed preference takes effect on the
        // next socket.
        val worker: BaseMessagingWebSocketWorker =
            if (useOkHttp()) MessagingWebSocketOkHttpWorker.shared() else MessagingWebSocketWorker.shared()
        messagingWorker = worker
        // The state and the delegate are attached before reconnectToUrl, so that events from the
        // new socket find them.
        worker.attachMessagingState(messagingState)
        worker.setMessagingDelegate(this)
        worker.reconnectToUrl(chatAddr)
    }

    /**
     * Does nothing while no chat worker exists.
     */
    fun sendText(text: String) {
        messagingWorker?.sendText(text)
    }

    /* The user's controls */

    fun startSearch() {
        // The search flag is what lets onLoginMessage, onEndDialog and onReported send NXT again
        // by themselves.
        messagingState.isSearchState = true
        ratingSettings.proccessStart()
        sendNext()
    }

    fun next() {
        // Any open dialog and its peer connection are closed before the next search goes out.
        closeDialog()
        ratingSettings.proccessStart()
        sendNext()
    }

    fun stop() {
        messagingState.isSearchState = false
        ratingSettings.processStop()
        closeDialog()
        messagingWorker?.closePeerConnection()
    }

    /**
     * Sends a text to the partner of the open dialog.
     */
    fun sendMessage(text: String) {
        // Ignored when no dialog is open. The message is the prefix followed by the JSON, for
        // example CHT{"Text":"hi","PairId":42}.
        if (!messagingState.isDialogOpened) return
        sendText("CHT" + JSONObject().put("Text", text).put("PairId", messagingState.pairId))
    }

    /**
     * Reports the partner of the open dialog with the given picture and those collected.
     */
    fun report(picture: String) {
        if (!messagingState.isDialogOpened) return
        // The given picture comes first in Pics, followed by the collected ones, oldest first.
        val pictures = JSONArray().put(picture)
        reportedImages.forEach { pictures.put(it) }
        sendText("REP" + JSONObject().put("PairId", messagingState.pairId).put("Pics", pictures))
    }

    /** A picture of the partner for a later report; the newest REP_PIC_STACK are kept. */
    fun addReportImage(picture: String) {
        if (!messagingState.isDialogOpened) return
        reportedImages.add(picture)
        // Trims from the front: with a limit of 3, adding a fourth picture drops the one at index
        // 0.
        while (reportedImages.size > PublicHeaderDef.REP_PIC_STACK) reportedImages.removeAt(0)
    }

    /** Searches with the saved country filter. */
    private fun sendNext() {
        val context = activityContext ?: return
        // "ZZ" is sent as the country when no filter is saved.
        val country = SharedPreferencesManager(context).fetchSelectedCountry("ZZ")
        sendText("NXT" + JSONObject().put("Country", country).put("Gender", selectedSex.serverType))
    }

    /** The next sex in turn becomes the user's, is saved and goes with the next search. */
    fun nextSex() {
        val context = activityContext ?: return
        // The new sex is saved and shown at once, but it only reaches the service with the next
        // NXT.
        selectedSex = VideoChatSex.nextSexFor(selectedSex)
        SharedPreferencesManager(context).storeSelectedSex(selectedSex.serverType)
        userInteractorHandler?.onSetupSex(SexModel(selectedSex.serverType, selectedSex.imageDrawable))
    }

    private fun closeDialog() {
        // processEnd runs only for a dialog that was open, so calling closeDialog twice ends the
        // rating once.
        if (messagingState.isDialogOpened) ratingSettings.processEnd()
        messagingState.isDialogOpened = false
        reportedImages.clear()
        streamManager?.closePeerConnection()
    }

    /* Chat socket events */

    override fun onServerError(message: String) {
        // Server errors go to the screen unchanged.
        userInteractorHandler?.onError(message)
    }

    override fun onServerSocialLoginError() {
        // Marks that a signed-in session is needed and that the chat connection no longer counts
        // as connected.
        socialLoginSate = SocialLoginState.RequireLoggedIn.value
        messagingState.isConnectedToChatServer = false
        userInteractorHandler?.onSocialError()
    }

    override fun onLoginMessage() {
        // A successful login resets the back-off, resumes any search and resends the last output
        // stream size.
        resetReloginTime()
        userInteractorHandler?.onConnected()
        if (messagingState.isSearchState) sendNext()
        outputStreamSize?.let { onOutputStreamSizeChanged(it) }
    }

    override fun onImMaster(master: Boolean) {
        messagingState.isMaster = master
    }

    override fun onBeginDialog(message: String) {
        // pairId is stored before any SDP work, because SdpHandler drops descriptions whose pair
        // is no longer current.
        val beginDialog = gson.fromJson(message, BeginDialog::class.java)
        messagingState.pairId = beginDialog.pairId
        messagingState.isMaster = beginDialog.isMaster
        messagingState.isDialogOpened = true
        partnerCountry = beginDialog.country
        // The partner's language, when their dialog data carries it, becomes the translation
        // target.
        beginDialog.dialogData?.let { translationStateModel.translateTo = gson.fromJson(it, DialogData::class.java).language }
        ratingSettings.startTimer()
        // createPeerConnection closes the previous dialog connection before making this one.
        val connection = streamManager?.createPeerConnection(WebRTCSignalingConfiguration.iceServers(), peerConnectionObserver)
        userInteractorHandler?.onBeginDialog()
        // Only the master offers; the other side answers in onDescriptionReceived.
        if (beginDialog.isMaster) {
            connection?.createOffer(SdpHandler(beginDialog.pairId), SignalingParams.defaultInstance().pcConstraints)
        }
    }

    override fun onEndDialog() {
        closeDialog()
        userInteractorHandler?.onEnd()
        if (messagingState.isSearchState) sendNext()
    }

    override fun onDescriptionReceived(message: String) {
        val container = gson.fromJson(message, SessionDescriptionDataContainer::class.java)
        // A reply without a description, or one arriving after the connection was closed, is
        // ignored.
        val description = container.sessionDescriptionData?.sdpDescription ?: return
        val connection = streamManager?.peerConnection ?: return
        val type = SessionDescription.Type.fromCanonicalForm(description.type)
        val sdpHandler = SdpHandler(container.pairId)
        connection.setRemoteDescription(sdpHandler, SessionDescription(type, description.sdp))
        // An offer is answered through the same SdpHandler, whose onCreateSuccess sends the answer
        // as WRD.
        if (type == SessionDescription.Type.OFFER) {
            connection.createAnswer(sdpHandler, SignalingParams.defaultInstance().pcConstraints)
        }
        userInteractorHandler?.onDataSDPReceived()
    }

    override fun onIceCandidateReceived(candidate: String) {
        // Only the Data part is used; the candidate goes to whichever dialog connection is
        // current.
        val data = JSONObject(candidate).optJSONObject("Data") ?: return
        val iceCandidateData = gson.fromJson(data.toString(), IceCandidateData::class.java)
        streamManager?.peerConnection?.addIceCandidate(
            IceCandidate(iceCandidateData.sdpMid, iceCandidateData.sdpMLineIndex, iceCandidateData.sdp)
        )
    }

    override fun onProcessData() {
        userInteractorHandler?.onLoading()
    }

    override fun onInterlocutorMessage(message: String) {
        userInteractorHandler?.onInterlocutorMessage(message)
    }

    override fun onOnlineUsers(users: Long) {
        userInteractorHandler?.onOnline(users)
    }

    override fun onConnected() {
        messagingState.isConnectedToChatServer = true
        // With no identity, optString yields empty UserId and Hmac strings.
        val identity = originalUserRegistrationJson ?: JSONObject()
        val login = JSONObject().put("UserId", identity.optString("UserId")).put("Hmac", identity.optString("Hmac"))
        sendText(SignalingParams.createLoginMessageToWS(login))
    }

    override fun onUpdateDataDialog(data: String) {
        // DialogData arrives as a JSON string nested inside the message, so it is parsed a second
        // time.
        val dialogDataString = gson.fromJson(data, UpdateDialog::class.java).dialogData ?: return
        dialogData = gson.fromJson(dialogDataString, DialogData::class.java)
    }

    /**
     * The service took the report: the reported partner is left and the search goes on.
     */
    override fun onReported() {
        // The reported pair is remembered before the dialog state is cleared.
        messagingState.reportedPairId = messagingState.pairId
        reportedImages.clear()
        if (messagingState.isDialogOpened) {
            closeDialog()
            userInteractorHandler?.onEnd()
            if (messagingState.isSearchState) sendNext()
        }
    }

    /**
     * The service sees no face in the user's video: the chat stops and the "are you there" popup
     * shows over a black screen (its state is saved until the user answers).
     */
    override fun onNoFaceDataReceived(data: String) {
        // State 1 and the picture are saved, so the popup state lasts until
        // clearShowAreYouThereState resets it.
        val model = AreYouThereModel(JSONObject(data).optString("Pic"), 1)
        activityContext?.let {
            val preferences = SharedPreferencesManager(it)
            preferences.storeShowAreYouThereDialogState(model.state)
            preferences.storeShowAreYouThereDialogStateBase64image(model.base64Image)
        }
        // stop ends the search and the dialog before the screen is switched to STOPPED and shows
        // the popup.
        stop()
        userInteractorHandler?.forceUpdateUIStateTo(UiState.STOPPED)
        userInteractorHandler?.onShowPopupWithBlackScreen(model)
    }

    /**
     * The admin's offer (OWD): the admin connection takes it and answers with OWD.
     */
    override fun onAdminDescriptionReceived(description: String, idAdmin: Long) {
        val container = gson.fromJson(description, SessionDescriptionAdminDataContainer::class.java)
        val sdpDescription = container.sessionDescriptionData?.sdpDescription ?: return
        // An offer for an admin id with no holder, or with a null connection, is dropped.
        val connection = streamManager?.adminPeerConnections?.get(idAdmin)?.peerConnection ?: return
        val type = SessionDescription.Type.fromCanonicalForm(sdpDescription.type)
        // The answer is sent back as OWD by AdminSdpHandler with this admin's id.
        val sdpHandler = AdminSdpHandler(connection, idAdmin)
        connection.setRemoteDescription(sdpHandler, SessionDescription(type, sdpDescription.sdp))
        if (type == SessionDescription.Type.OFFER) {
            connection.createAnswer(sdpHandler, SignalingParams.defaultInstance().pcConstraints)
        }
    }

    /**
     * The chat socket is lost: the dialog ends and the app logs in again after the back-off.
     */
    override fun onConnectionAborted() {
        messagingState.isConnectedToChatServer = false
        // A pending UED would go over the lost socket; it is sent again after the next login
        // instead.
        outputStreamSettingsJob?.cancel()
        if (messagingState.isDialogOpened) {
            closeDialog()
            userInteractorHandler?.onPeerClose()
        }
        userInteractorHandler?.onError("")
        // After a login has reset the step, the first loss waits timeouts[1], or the only entry
        // when there is one.
        increaseReloginTime()
        reloginWithTimer()
    }

    /**
     * An admin asks for the user's stream (OBS): a new admin connection with the local stream
     * waits for the admin's offer; ended admin connections are closed.
     */
    override fun onStreamForAdminRequest(id: Long) {
        val manager = streamManager ?: return
        // Admin connections that already ended are closed and forgotten on each new request.
        manager.adminPeerConnectionsList?.let { list ->
            list.forEach { it?.close() }
            list.clear()
        }
        // A repeated request from the same admin closes and replaces its earlier connection.
        manager.adminPeerConnections.remove(id)?.peerConnection?.close()
        val holder = AdminPeerConnectionHolder()
        // The holder is passed as the connection's observer, and it gets its listener before the
        // connection is created.
        holder.listener = AdminPeerConnectionObserver(this, holder, id)
        holder.peerConnection = manager.createAdminPeerConnection(WebRTCSignalingConfiguration.adminIceServers(), holder)
        manager.adminPeerConnections[id] = holder
    }

    override fun onRequireScreenshotWithServerRequest(data: String) {
        userInteractorHandler?.prepareScreenshotWithServerRequest(gson.fromJson(data, RequestedVideoFrameData::class.java))
    }

    override fun onRequireInterlocutorScreenshotWithServerRequest(data: String) {
        userInteractorHandler?.prepareInterlocutorScreenshotWithServerRequest(
            gson.fromJson(data, RequestedInterlocutorVideoFrameData::class.java)
        )
    }

    /**
     * Answers a GEP or GPP request (code) with the frame as a picture PicWidth wide, with its
     * faces' rectangles when asked (FaceDetector), and with the pictures kept for a report.
     */
    fun sendVideoFrameResponse(code: String, frame: Bitmap?, faceData: Boolean, reportPics: Boolean) {
        val response = VideoFrameResponseData()
        // The kept report pictures are added even when there is no frame.
        if (reportPics) response.base64ReportedImages = JSONArray(reportedImages).toString()
        if (frame == null) {
            sendText(code + gson.toJson(response))
            return
        }
        // Example: if bitmapSize is 320 and the frame is 640x480, scale is 0.5 and the picture
        // becomes 320x240; maxOf keeps the height at least 1.
        val scale = bitmapSize.toFloat() / frame.width
        response.base64Image = BitmapUtils.toBase64(
            BitmapUtils.scaleBitmap(frame, bitmapSize, maxOf(1, Math.round(frame.height * scale)))
        )
        if (!faceData) {
            sendText(code + gson.toJson(response))
            return
        }
        // Detection runs on the full frame with the scale; the response goes out once, with either
        // the faces or the error code.
        FaceDetector.detectFace(frame, scale, object : FaceDetector.FaceDetectionInterface {
            override fun detected(faces: ArrayList<HashMap<String, Int>>) {
                response.rectFaces = faces
                sendText(code + gson.toJson(response))
            }

            override fun failed(errorCode: Int) {
                response.faceDetectionError = errorCode
                sendText(code + gson.toJson(response))
            }
        })
    }

    /**
     * The size of the user's own video: sent (UED) once it has not changed for 3 s, and again
     * after each login to the chat server. Only a connected chat socket takes it: the coders of a socket
     * that is still opening are not the service's yet.
     */
    fun onOutputStreamSizeChanged(size: Point) {
        // The size is stored before the connection check, so a size reported while disconnected is
        // still sent after login.
        outputStreamSize = size
        outputStreamSettingsJob?.cancel()
        if (!messagingState.isConnectedToChatServer) return
        // Each call cancels the job before, so within the debounce window only the last size is
        // sent.
        outputStreamSettingsJob = mainScope.launch { sendOutputStreamSettingsAfterDebounce(size) }
    }

    /**
     * Another client took this user's session: everything stops and no reconnect follows.
     */
    override fun onConnectionAbortedFromOtherClient() {
        // Clearing the search flag stops NXT from being sent again, and unlike onConnectionAborted
        // no relogin is scheduled.
        messagingState.isSearchState = false
        closeDialog()
        userInteractorHandler?.onStopFromInteractor()
    }

    override fun onAdminIce(data: String) {
        val container = gson.fromJson(data, IceCandidateAdminDataContainer::class.java)
        val candidate = container.iceCandidateData
        // A candidate for an unknown admin id is ignored.
        streamManager?.adminPeerConnections?.get(container.peerId)?.peerConnection?.addIceCandidate(
            IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp)
        )
    }

    /* The dialog's peer connection */

    private inner class SdpHandler(private val pairId: Long) : SdpObserver {
        override fun onCreateSuccess(description: SessionDescription) {
            ThreadUtils.runOnUiThread {
                val connection = streamManager?.peerConnection
                // If a newer dialog has begun or the connection is closed, the created description
                // is discarded instead of being sent to the wrong pair.
                if (connection == null || pairId != messagingState.pairId) return@runOnUiThread
                // The same observer handles setLocalDescription, so set failures log here too.
                connection.setLocalDescription(this, description)
                val data = SessionDescriptionData(
                    true, SDPDescription(description.description, description.type.canonicalForm())
                )
                sendText("WRD" + gson.toJson(SessionDescriptionDataContainer(data, pairId)))
            }
        }

        override fun onSetSuccess() {
        }

        override fun onCreateFailure(error: String?) {
            Log.e(tag, "SDP create: $error")
        }

        override fun onSetFailure(error: String?) {
            Log.e(tag, "SDP set: $error")
        }
    }

    /**
     * Bound to one admin connection and id; unlike SdpHandler it does no pair check.
     */
    private inner class AdminSdpHandler(private val connection: PeerConnection, private val adminId: Long) : SdpObserver {
        override fun onCreateSuccess(description: SessionDescription) {
            ThreadUtils.runOnUiThread {
                connection.setLocalDescription(this, description)
                val data = SessionDescriptionData(
                    true, SDPDescription(description.description, description.type.canonicalForm())
                )
                sendText("OWD" + gson.toJson(SessionDescriptionAdminDataContainer(data, adminId)))
            }
        }

        override fun onSetSuccess() {
        }

        override fun onCreateFailure(error: String?) {
            Log.e(tag, "admin SDP create: $error")
        }

        override fun onSetFailure(error: String?) {
            Log.e(tag, "admin SDP set: $error")
        }
    }

    /**
     * The observer for dialog connections only; admin connections use their holder.
     */
    private val peerConnectionObserver = object : PeerConnection.Observer {
        override fun onSignalingChange(state: PeerConnection.SignalingState) {
        }

        override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
        }

        override fun onIceConnectionReceivingChange(receiving: Boolean) {
        }

        override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) {
        }

        override fun onIceCandidate(candidate: IceCandidate) {
            ThreadUtils.runOnUiThread {
                // Candidates that arrive after the dialog closed are dropped. The message sent
                // reads ICE{"Data":{...},"PairId":n}.
                if (!messagingState.isDialogOpened) return@runOnUiThread
                val data = IceCandidateData(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp)
                val container = JSONObject().put("Data", JSONObject(gson.toJson(data))).put("PairId", messagingState.pairId)
                sendText("ICE$container")
            }
        }

        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
        }

        override fun onAddStream(stream: MediaStream) {
            // Callbacks come from WebRTC threads, so the screen is told on the UI thread;
            // onInterlocutorWithDevice is true only when the partner sends a video track.
            ThreadUtils.runOnUiThread {
                userInteractorHandler?.onStreamAdded(stream)
                userInteractorHandler?.onInterlocutorWithDevice(stream.videoTracks.isNotEmpty())
                stream.videoTracks.firstOrNull()?.let { userInteractorHandler?.onVideoTrackAdded(it) }
                userInteractorHandler?.onAddScreenToReportPack()
            }
        }

        override fun onRemoveStream(stream: MediaStream) {
            ThreadUtils.runOnUiThread { userInteractorHandler?.onRemoveStream() }
        }

        override fun onDataChannel(channel: DataChannel) {
        }

        override fun onRenegotiationNeeded() {
        }
    }

    companion object {
        /**
         * Created once when the class loads; the private constructor leaves shared() as the only
         * way in.
         */
        private val instance = VideoChatInteractor()

        @JvmStatic
        fun shared(): VideoChatInteractor = instance
    }
}
