/*
 * Thin layer over SocialLoginApi that passes login parameters and a route to loginViaSocial.
 * Callbacks get the data string, the error and the fromCache flag unchanged. One variant first
 * stores non-null data in the shared VideoChatData instance.
 */
package com.telbelia.socialNetwork

import android.content.Context
import com.lanritia.VideoChatData
import com.telbelia.socialNetwork.apiWorkers.SocialLoginApi
import com.telbelia.socialNetwork.apiWorkers.SocialURL

class SocialLoginManager: SocialLoginApi()
{
    fun loginViaSocialNetwork(parameters: Map<String, Any?>, route: SocialURL, response: (String?, Exception?, Boolean) -> Unit)
    {
        loginViaSocial(parameters, route, response)
    }

    fun loginViaSocialNetworkAndSaveUser(context: Context, parameters: Map<String, Any?>, route: SocialURL, response: (String?, Exception?, Boolean) -> Unit)
    {
        loginViaSocial(parameters, route) { data: String?, error: Exception?, fromCache: Boolean ->
            if (data != null)
                // Saved whenever data is non-null, even if an error is also reported, and before
                // the caller is notified.
                VideoChatData.INSTANCE.updateVideoChatData(context, data)
            response.invoke(data, error, fromCache)
        }
    }

    fun loginViaPurchaseRecept(parameters: Map<String, Any?>, response: (String?, Exception?, Boolean) -> Unit)
    {
        // Receipt login reuses the same call with the route fixed to SocialURL.RECEIPT.
        loginViaSocial(parameters, SocialURL.RECEIPT, response)
    }
}
