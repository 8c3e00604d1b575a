/*
 * Sends the app's HTTP calls to the social-network server through one shared OkHttp client and
 * hands network and cache results back on the main thread as (body, error, fromCache) callbacks.
 * makeRequest builds the URL from the remote-config base plus a route, adds origin, caller and
 * session-token headers, and for GET may first look up a cached copy through makeCachedRequest
 * before passing the request to handleResponse. handleResponse enqueues the call and decides, per
 * failure type or status code, whether to report, stop or hand off to retry. retry waits and calls
 * handleResponse again with the same mutable RetryPolicy. The other entry points build simpler
 * requests that go straight to handleResponse, and clear and clearCacheWithUrl evict entries from
 * the client's disk cache.
 */
package com.telbelia.socialNetwork

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.chat.ruletka.MainApplication
import com.model.profile.socialNetworkUser.SocialNetworkCurrentUser
import com.services.FirebaseRemoteConfigService
import com.utils.ErrorHelper
import com.utils.JsonDecoder
import com.utils.extensions.getTimeZoneOffset
import constants.AppConstants
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Calendar
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

open class ApiHandler {

    /**
     * Shared by all requests, cache lookups, cancellation and cache clearing: 10 s connect, write
     * and read timeouts and a 10485760-byte (10 MiB) disk cache in the app's cache directory.
     * retryOnConnectionFailure lets OkHttp itself retry some connection failures, separately from
     * RetryPolicy.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .retryOnConnectionFailure(true)
        .connectTimeout(10L, TimeUnit.SECONDS)
        .writeTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(10L, TimeUnit.SECONDS)
        .cache(Cache(MainApplication.appContext.cacheDir, 10485760L))
        .build()

    private val okHttpCacheClient: OkHttpClient = OkHttpClient.Builder()
        .cache(Cache(MainApplication.appContext.cacheDir, 10485760L))
        .build()

    /**
     * The callback gets (body, null, false) on network success, (body, null, true) for a cached
     * copy and (null, exception, false) on errors. It can be called more than once for one call: a
     * cached copy, then the network answer, or one error per failed attempt. Without a session
     * token nothing is sent unless includeToken is false.
     */
    fun makeRequest(method: RequestMethod? = RequestMethod.GET, route: String, callback: ((String?, Exception?, Boolean) -> Unit)?, params: Map<String, Any>? = null, skipCache: Boolean = false, returnCachedResults: Boolean = false, includeToken: Boolean = true, uniqueId: String? = null, skipError: Boolean = false, headers: Map<String, Any?>? = null, isChatEnabled: Boolean = false) {
        // Cancelling first means a newer request with the same uniqueId replaces any queued or
        // running one; the cancelled call's onFailure is dropped in handleResponse.
        uniqueId?.let { cancelCallRequestByTag(it) }

        val preparedUrl = FirebaseRemoteConfigService.firebaseRemoteConfigModel.urlConfig.socialURL + route

        val finalJson: String =
            if (params != null) {
                // When params is null the body for POST, PUT and DELETE is the empty string, still
                // typed as JSON.
                JsonDecoder.decodeWithoutHTMLEscaping(params)
            } else {
                ""
            }

        val sessionToken = SocialNetworkCurrentUser.session.data?.token

        if (sessionToken != null || !includeToken) {
            val requestBuilder = Request.Builder()
            // header() replaces any earlier value with the same name, so caller headers set next
            // can override this one.
            requestBuilder.header("X-Origin-id", AppConstants.origin.id.toString())

            // A null header value is sent as the text "null", because toString is called on it.
            headers?.let { safeHeaders ->
                for ((key, value) in safeHeaders) {
                    requestBuilder.header(key, value.toString())
                }
            }

            sessionToken?.let {
                // Set after the caller's headers, so the session token always wins over an
                // X-Api-Key passed in headers.
                requestBuilder.header("X-Api-Key", it)
            }

            when (method) {
                RequestMethod.GET -> {
                    // The combined base URL and route must parse as an http or https URL, or the
                    // !! throws NullPointerException. For GET the params become query parameters
                    // instead of a body.
                    val httpBuilder = preparedUrl.toHttpUrlOrNull()!!.newBuilder()
                    if (params != null) {
                        for ((key, value) in params) {
                            httpBuilder.addQueryParameter(key, value.toString())
                        }
                    }

                    if (!skipCache) {
                        // The cache lookup runs on its own call, is not tagged and cannot be
                        // cancelled by uniqueId; its result may arrive before or after the network
                        // result.
                        makeCachedRequest(preparedUrl, params, callback)
                    }

                    // Only the cached answer is wanted, no network request follows.
                    if (returnCachedResults) {
                        // If skipCache is also true, no request of any kind is made and the
                        // callback is never called.
                        return
                    }

                    // The builder already holds the URL after this step; the Request built here is
                    // discarded and the one sent is built before handleResponse.
                    requestBuilder.url(httpBuilder.build()).build()
                }

                RequestMethod.POST -> {
                    val postRequestBody = finalJson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

                    requestBuilder
                        .header("Content-Type", "application/json")
                        .url(preparedUrl).post(postRequestBody).build()
                }

                RequestMethod.PUT -> {
                    val putRequestBody = finalJson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

                    requestBuilder
                        .header("Content-Type", "application/json")
                        .url(preparedUrl).put(putRequestBody).build()
                }

                RequestMethod.DELETE -> {
                    val deleteRequestBody = finalJson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

                    requestBuilder
                        .header("Content-Type", "application/json")
                        .url(preparedUrl).delete(deleteRequestBody).build()
                }

                else -> {}
            }

            // The tag is what cancelCallRequestByTag compares against when a later call reuses
            // this uniqueId.
            uniqueId?.let {
                requestBuilder.tag(it)
            }

            // Each call gets a fresh default RetryPolicy, so retry counts are not shared between
            // separate makeRequest calls.
            handleResponse(requestBuilder.build(), callback, skipError = skipError)
        } else {
            // With no callback the missing token goes unreported; otherwise it is recorded and
            // reported synchronously on the caller's thread, not posted to the main thread.
            if (callback != null) {
                ErrorHelper.recordException(Exception("makeRequest ERROR! makeRequest null sessionToken"))
                callback.invoke(null, RequestException("ERROR! makeRequest null sessionToken"), false)
            }
        }
    }

    /**
     * Matches by equality of the request tag, so only requests sent with that uniqueId are
     * cancelled, both those waiting in the dispatcher queue and those in flight.
     */
    private fun cancelCallRequestByTag(tag: String) {
        for (call in okHttpClient.dispatcher.queuedCalls()) {
            if (call.request().tag() == tag) call.cancel()
        }

        for (call in okHttpClient.dispatcher.runningCalls()) {
            if (call.request().tag() == tag) call.cancel()
        }
    }

    /**
     * Delivers only a successful cached body, with the third callback argument true. An
     * only-if-cached request with no usable entry gets an unsuccessful 504 response from OkHttp,
     * so a cache miss and a network failure both end silently.
     */
    private fun handleCacheResponse(request: Request, cacheResponse: ((String?, Exception?, Boolean) -> Unit)?) {
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {}

            override fun onResponse(call: Call, response: Response) {
                val responseString = response.use { if (it.isSuccessful) it.body?.string() else null }
                Handler(Looper.getMainLooper()).post {
                    if (response.isSuccessful) {
                        responseString?.let { body ->
                            if (cacheResponse != null) {
                                try {
                                    // Exceptions thrown by the callback for the cached copy are
                                    // swallowed so they cannot affect the network request that
                                    // follows.
                                    cacheResponse(body, null, true)
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * retryPolicy is mutated by retry and passed along, so every attempt for one request shares
     * the same count and delay.
     */
    private fun handleResponse(request: Request, originalResponse: ((String?, Exception?, Boolean) -> Unit)?, retryPolicy: RetryPolicy = RetryPolicy(), skipError: Boolean = false) {
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Handler(Looper.getMainLooper()).post {
                    // Calls cancelled through a reused uniqueId end here without any callback or
                    // retry.
                    if (call.isCanceled()) {
                        return@post
                    }

                    val message = e.message
                    if (message != null) {
                        if (originalResponse != null) {
                            if (e is UnknownHostException) {
                                // A host-lookup failure is reported with the no-connection code
                                // only once retries are used up; while retryCount is above zero it
                                // is retried silently.
                                if (retryPolicy.retryCount == 0) {
                                    originalResponse(null, ResponseException(message, AppConstants.responseCodes.noConnectionCode), false)
                                }
                                if (retryPolicy.retryCount > 0) {
                                    retry(request, originalResponse, retryPolicy, skipError)
                                }
                            } else if (e is SocketTimeoutException) {
                                // A timeout is only ever retried and is never passed to the
                                // callback.
                                if (retryPolicy.retryCount > 0) {
                                    retry(request, originalResponse, retryPolicy, skipError)
                                }
                            } else {
                                if (retryPolicy.retryCount == 0) {
                                    originalResponse(null, ResponseException(message, 0), false)
                                }
                                if (retryPolicy.retryCount > 0) {
                                    retry(request, originalResponse, retryPolicy, skipError)
                                }
                            }
                        }
                    } else if (originalResponse != null) {
                        if (retryPolicy.retryCount > 0) {
                            retry(request, originalResponse, retryPolicy, skipError)
                        } else {
                            originalResponse(null, ResponseException("ERROR! OkHttpClient onFailure returned exception", 0), false)
                        }
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read here, off the main thread, where Android allows no network
                // reads, and the response is closed whether it was read or not.
                val responseString = response.use { if (it.isSuccessful) it.body?.string() else null }
                Handler(Looper.getMainLooper()).post {
                    if (!response.isSuccessful) {
                        // This status code ends the request at once: one error callback and no
                        // retry.
                        if (response.code == AppConstants.responseCodes.immediateErrorCode) {
                            if (originalResponse != null) {
                                originalResponse(null, ResponseException("ERROR! $response", response.code), false)
                            }
                            return@post
                        }

                        if (originalResponse != null) {
                            // Every other failed status is reported on each attempt, so with
                            // retries left the callback sees one error per attempt and may still
                            // get a success later.
                            originalResponse(null, ResponseException("ERROR! $response", response.code), false)

                            // This stop applies only when a callback is set; with a null callback
                            // the status falls through to the retry check below.
                            if (response.code == AppConstants.responseCodes.noRetryCode) {
                                return@post
                            }
                        }

                        if (retryPolicy.retryCount > 0) {
                            retry(request, originalResponse, retryPolicy, skipError)
                        }
                    } else {
                        // Errors thrown by the callback are logged, not propagated.
                        responseString?.let { body ->
                            if (originalResponse != null) {
                                try {
                                    originalResponse(body, null, false)
                                } catch (e: Exception) {
                                    Log.e("Error!", e.toString())
                                }
                            }
                        } ?: run {
                            // A successful response with no body is treated like a failure and
                            // retried if attempts remain; otherwise the callback is not called.
                            if (originalResponse != null && retryPolicy.retryCount > 0) {
                                retry(request, originalResponse, retryPolicy, skipError)
                            }
                        }
                    }
                }
            }
        })
    }

    private fun makeCachedRequest(url: String, params: Map<String, Any>?, callback: ((String?, Exception?, Boolean) -> Unit)?) {
        // Builds the same URL and query as the GET path in makeRequest, so the cache key matches
        // the one the network response was stored under.
        val httpBuilder = url.toHttpUrlOrNull()!!.newBuilder()
        if (params != null) {
            for ((key, value) in params) {
                httpBuilder.addQueryParameter(key, value.toString())
            }
        }

        // Without a session token no cache lookup is made.
        SocialNetworkCurrentUser.session.data?.token?.let { token ->
            val request = Request.Builder()
                .url(httpBuilder.build())
                .header("X-Api-Key", token)
                .cacheControl(
                    CacheControl.Builder()
                        .onlyIfCached()
                        .minFresh(24, TimeUnit.HOURS)
                        .maxStale(72, TimeUnit.HOURS)
                        .build()
                )
                .build()

            handleCacheResponse(request, callback)
        }
    }

    /**
     * The first retry waits the policy's starting retryDelay; later ones multiply it, capped at
     * maxRetryDelay. With retryDelay 1000, multiplier 2, maxRetryDelay 5000 and retryCount
     * starting at maxRetryCount 3, the waits are 1000, 2000 and 4000 ms, with retryCount going 3,
     * 2, 1, 0.
     */
    private fun retry(request: Request, callback: ((String?, Exception?, Boolean) -> Unit)?, retryPolicy: RetryPolicy = RetryPolicy(), skipError: Boolean = false) {
        // retryCount equals maxRetryCount only before the first retry, which is why that retry
        // keeps the starting delay.
        if (retryPolicy.retryCount != retryPolicy.maxRetryCount) {
            var delay = (retryPolicy.retryDelay * retryPolicy.retryMultiplier).toLong()

            if (delay > retryPolicy.maxRetryDelay) {
                delay = retryPolicy.maxRetryDelay
            }
            retryPolicy.retryDelay = delay
        }

        // handleResponse retries only while retryCount is above zero, so this decrement is what
        // ends the retry chain.
        retryPolicy.retryCount--

        Handler(Looper.getMainLooper()).postDelayed(
            { handleResponse(request, callback, retryPolicy, skipError) },
            retryPolicy.retryDelay
        )
    }

    @Suppress("unused")
    fun clear() {
        // The requests' own cache: a second cache on its directory would be one more writer to its
        // journal. Removing through the urls() iterator evicts each entry.
        val cache = okHttpClient.cache

        cache?.urls()?.let { urls: MutableIterator<String> ->
            while (urls.hasNext()) {
                // The iterator's remove() needs a preceding next(), so each URL is read before its
                // entry is evicted.
                urls.next()
                urls.remove()
            }
        }
    }

    @Suppress("unused")
    fun clearCacheWithUrl(route: String) {
        val url = FirebaseRemoteConfigService.firebaseRemoteConfigModel.urlConfig.socialURL + route

        val cache = okHttpClient.cache

        // Only the first matching cache entry is removed.
        cache?.urls()?.let { urls: MutableIterator<String> ->
            while (urls.hasNext()) {
                val key = urls.next()

                // Prefix match: cache keys include the query string, so a route matches whatever
                // query it was cached with, and also any longer route that starts with it, such as
                // "users/5" for "users".
                if (key.startsWith(url)) {
                    urls.remove()
                    return
                }
            }
        }
    }

    fun makeInitialLoginRequestWithoutToken(route: String, response: (String?, Exception?, Boolean) -> Unit, body: String = "") {
        // Sent with no session token; the route is followed by a fixed v query parameter, so route
        // must not carry its own query string.
        val preparedUrl = FirebaseRemoteConfigService.firebaseRemoteConfigModel.urlConfig.socialURL + route + "?v=4"

        val postRequestBody = body.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        val request = Request.Builder()
            .header("X-TZ-Offset", Calendar.getInstance().getTimeZoneOffset().toString())
            .header("Content-Type", "application/json")
            .header("X-Origin-id", AppConstants.origin.id.toString())
            .url(preparedUrl)
            .post(postRequestBody)
            .build()

        // Runs through handleResponse with the default RetryPolicy, so it gets the same error and
        // retry handling as makeRequest but no cache lookup or cancellation tag.
        handleResponse(request, response)
    }

    /**
     * Takes a full URL and sends none of the origin or token headers; the Content-Type comes only
     * from the body's media type.
     */
    fun makePostUrlRequest(url: String, body: String = "", response: (String?, Exception?, Boolean) -> Unit) {
        val postRequestBody = body.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        val request = Request.Builder()
            .url(url)
            .post(postRequestBody)
            .build()

        handleResponse(request, response)
    }

    /**
     * A plain GET to a full URL: no headers, no cache lookup and no tag.
     */
    fun makeRequest(url: String, response: (String?, Exception?, Boolean) -> Unit) {
        val request = Request.Builder()
            .url(url)
            .build()

        handleResponse(request, response)
    }

    fun upload(userId: String, route: String, cropData: Map<String, Any?>?, bitmap: Bitmap, response: (String?, Exception?, Boolean) -> Unit) {
        // The parts are joined with no separator, so userId and route must carry their own
        // slashes: userId "/42" and route "/avatar" give base + "users/42/avatar".
        val url = FirebaseRemoteConfigService.firebaseRemoteConfigModel.urlConfig.socialURL + "users" + userId + route

        // Without a session token nothing is sent and the callback is never called.
        SocialNetworkCurrentUser.session.data?.token?.let { sessionToken ->
            val stream = ByteArrayOutputStream()
            // The whole bitmap is compressed at JPEG quality 100 into memory before the request is
            // built.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val byteArray = stream.toByteArray()
            val bodyBuilder = MultipartBody.Builder()

            // Without crop data the image goes in a "photo" part; with crop data it goes in an
            // "avatar" part next to the x, y and size fields.
            if (cropData == null) {
                bodyBuilder.addFormDataPart(
                    "photo",
                    "photo.jpeg",
                    byteArray.toRequestBody("image/jpeg".toMediaTypeOrNull())
                )
            } else {
                // A missing key is sent as the text "null", since toString is called on the
                // looked-up value.
                bodyBuilder.addFormDataPart("croppedAvatarParams[x]", cropData["x"].toString())
                bodyBuilder.addFormDataPart("croppedAvatarParams[y]", cropData["y"].toString())
                bodyBuilder.addFormDataPart("croppedAvatarParams[size]", cropData["size"].toString())
                bodyBuilder.addFormDataPart(
                    "avatar",
                    "photo.jpeg",
                    byteArray.toRequestBody("image/jpeg".toMediaTypeOrNull())
                )
            }

            val requestBody = bodyBuilder.build()

            val request = Request.Builder()
                .url(url)
                .header("X-Api-Key", sessionToken)
                .post(requestBody)
                .build()

            handleResponse(request, response)
        }
    }
}
