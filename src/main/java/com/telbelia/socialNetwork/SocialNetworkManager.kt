/*
 * Gives callers one object for the social network's server requests by forwarding each call to a
 * request method inherited from SocialNetworkApi. It keeps no state of its own. Every result
 * reaches the caller only through the ResponseCallback passed in. A few methods reshape their
 * input first: they turn a MessageModel into an id string or a text map, or reorder arguments to
 * fit the inherited signature.
 */
package com.telbelia.socialNetwork

import android.graphics.Bitmap
import com.model.messages.MessageModel
import com.telbelia.socialNetwork.apiWorkers.SocialNetworkApi
import callbacks.ResponseCallback

/**
 * Every method here returns Unit and does no work beyond forwarding, so request building and
 * result handling happen in the inherited methods.
 */
class SocialNetworkManager : SocialNetworkApi() {

    fun downloadSessionStatus(response: ResponseCallback) {
        getSessionStatus(response)
    }

    fun downloadUsers(
        parameters: Map<String, Any>,
        forceRefreshRequest : Boolean,
        response: ResponseCallback
    ) {
        // forceRefreshRequest passes through unchanged, and getUsers decides what it changes.
        getUsers(parameters, forceRefreshRequest, response)
    }

    fun downloadConversation(
        userId: String,
        queryParameters: Map<String, Any>,
        forceRefreshRequest : Boolean,
        response: ResponseCallback
    ) {
        getConversation(userId, queryParameters, forceRefreshRequest, response)
    }

    fun downloadSocialNetworkUser(
        socialNetworkID: String? = null,
        response: ResponseCallback,
        forceRefreshRequest : Boolean
    ) {
        // getUser takes the callback first, so the arguments are reordered here. The default null
        // socialNetworkID is forwarded as null.
        getUser(response, socialNetworkID,forceRefreshRequest)
    }

    fun sendMessage(messageModel: MessageModel, response: ResponseCallback) {
        // Only receiverId and content are read from the model. The receiver id becomes a string
        // argument, and the content is sent under the single key "text", so content "hi" gives
        // mapOf("text" to "hi").
        postMessage(
            messageModel.receiverId.toString(),
            mapOf("text" to messageModel.content),
            response
        )
    }

    /**
     * The callback defaults to null, so callers may start the delete without listening for a
     * result. The null is handed on as is.
     */
    fun deleteMessages(userId: String, response: ResponseCallback? = null) {
        requestDeleteMessages(userId, response)
    }

    fun deleteMessage(messageModel: MessageModel, response: ResponseCallback) {
        // This call is not recursive. Its String argument selects the inherited
        // deleteMessage(String, ResponseCallback) overload, so the model's id is converted with
        // toString before forwarding.
        deleteMessage(messageModel.id.toString(), response)
    }

    fun downloadMessages(forceRefreshRequest: Boolean, response: ResponseCallback) {
        getMessages(forceRefreshRequest, response)
    }

    fun notifyMessagesBecomeRead(userId: String, response: ResponseCallback? = null) {
        putUpdateReadStatusMessage(userId, response)
    }

    fun reportUser(userId: String, params: Map<String, Any>, response: ResponseCallback) {
        postReportAbuseUser(userId, params, response)
    }

    fun reportMessage(
        messageModel: MessageModel,
        params: Map<String, Any>,
        response: ResponseCallback
    ) {
        // The id given to postReportAbuseMessage is the message's senderId as a string, and params
        // are passed unchanged.
        postReportAbuseMessage(messageModel.senderId.toString(), params, response)
    }

    fun downloadUserProfilePhotos(
        parameters: Map<String, Any>,
        userID: String? = null,
        forceRefreshRequest : Boolean,
        response: ResponseCallback
    ) {
          // getProfilePhotos expects the callback first and the user id after the parameters, so
          // this order differs from this method's own. A null userID is forwarded as is.
          getProfilePhotos(response, parameters, userID,forceRefreshRequest)
    }

    fun updateCropForAvatar(bitmapParams: Map<String, Any>, response: ResponseCallback) {
        putUpdateCropAvatar(bitmapParams, response)
    }

    fun uploadAvatar(
        bitmapParams: Map<String, Any>,
        bitmap: Bitmap,
        response: ResponseCallback
    ) {
        // The bitmap and its parameter map go together to postAvatar, while updateCropForAvatar
        // sends only a parameter map.
        postAvatar(bitmapParams, bitmap, response)
    }

    fun deleteProfileAvatar(response: ResponseCallback) {
        deleteAvatar(response)
    }

    fun downloadUserAvatar(response: ResponseCallback) {
        getUserAvatar(response)
    }

    fun followUser(userId: String, response: ResponseCallback) {
        postFollowUser(userId, response)
    }

    fun followTrendyProfiles(parameters: Map<String, Any>, response: ResponseCallback) {
        postFollowTrendyProfiles(parameters, response)
    }

    fun unfollowUser(userId: String, response: ResponseCallback) {
        deleteFollowedUser(userId, response)
    }

    fun downloadUserFriends(
        userProfileID: String,
        queryParameters: Map<String, Any>,
        forceRefreshRequest : Boolean,
        response: ResponseCallback
    ) {
        getUserFriends(userProfileID, queryParameters, forceRefreshRequest,response)
    }

    fun downloadUserFollowers(
        userProfileID: String,
        queryParameters: Map<String, Any>,
        forceRefreshRequest: Boolean,
        response: ResponseCallback
    ) {
        getUserFollowers(userProfileID, queryParameters, forceRefreshRequest,response)
    }

    fun downloadUserBlockedUsers(queryParameters: Map<String, Any>, forceRefreshRequest: Boolean, response: ResponseCallback) {
        getUserBlockedUsers(queryParameters, forceRefreshRequest, response)
    }

    fun uploadUserProfileSettings(params: Map<String, Any>, response: ResponseCallback) {
        putUserProfileSettings(params, response)
    }

    fun downloadUserRelationshipStatuses(response: ResponseCallback) {
        getUserRelationshipStatusesList(response)
    }

    fun downloadCountries(response: ResponseCallback) {
        getCountries(response)
    }

    fun uploadUserGalleryPhoto(bitmap: Bitmap, response: ResponseCallback) {
        postUserGalleryPhoto(bitmap, response)
    }

    fun deleteUserGalleryPhoto(photoID: Long, response: ResponseCallback) {
        // The photo id stays a Long here, unlike the String user ids most other methods take.
        deleteUserPhoto(photoID, response)
    }

    fun blockUser(userId: String, response: ResponseCallback) {
        putBlockUser(userId, response)
    }

    fun unblockUser(userId: String, response: ResponseCallback) {
        deleteBlockedUser(userId, response)
    }

    fun deleteUserProfile(response: ResponseCallback) {
        deleteProfile(response)
    }

    fun downloadNewPhotos(
        parameters: Map<String, Any>,
        forceRefreshRequest: Boolean,
        response: ResponseCallback
    ) {
        getPhotos(parameters, forceRefreshRequest, response)
    }

    fun addFavoriteUser(userId: String, response: ResponseCallback) {
        postAddFavoriteUser(userId, response)
    }

    fun removeFavoriteUser(userId: String, response: ResponseCallback) {
        deleteFavoriteUser(userId, response)
    }

    fun downloadFavoritedYou(
        parameters: Map<String, Any>,
        forceRefreshRequest: Boolean,
        response: ResponseCallback
    ) {
        getFavoritedYou(parameters, forceRefreshRequest, response)
    }

    fun downloadFavorites(
        parameters: Map<String, Any>,
        forceRefreshRequest: Boolean,
        response: ResponseCallback
    ) {
        getFavorites(parameters, forceRefreshRequest, response)
    }

    fun downloadLimits(response: ResponseCallback) {
        getLimits(response)
    }

    fun purchaseSubscription(params:  Map<String, Any>, response: ResponseCallback) {
        postPurchaseSubscription(params,  response)
    }

    fun addFCMToken(parameters: Map<String, Any>, response: ResponseCallback) {
        // The token parameters go to postFCMToken untouched.
        postFCMToken(parameters, response)
    }
}
