/*
 * Runs a request through the subclass's sendRequest and recovers once from an expired session. If
 * the first attempt fails with error code 1, it logs in again with the stored token, copies the
 * returned session values into the settings store and calls sendRequest a second time, returning
 * that second result whatever it is. Any other failure, or a failed login, returns the first
 * result unchanged.
 */
package com.jalberix.ordermanagement.transport.request

import android.content.Context
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.api.ApiClient
import com.jalberix.ordermanagement.transport.response.SidResponse
import com.jalberix.ordermanagement.transport.task.RequestTask
import com.jalberix.ordermanagement.transport.task.TaskResult
import com.jalberix.ordermanagement.util.AppCompatibilityChecker
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException

abstract class ReloginRequest : RequestTask() {
    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
    override fun execute(context: Context, webClient: ApiClient): TaskResult {
        var result = sendRequest(context, webClient)
        if (!result.isSuccess()) {
            val error = result.getError()
            // Error code 1: log in again, store the new session data and repeat the request once
            if (error.code == 1) {
                val response = webClient.login(OrderApp.getSettingsStore(context).token) as SidResponse

                if (response.isSuccess()) {
                    val prefs = OrderApp.getSettingsStore(context)
                    prefs.run {
                        metricType = response.userMu
                        sid = response.enterpriseId
                        userId = response.userId
                        wiatagHost = response.hwGatewayIp
                        gisRenderUrl = response.gisRender
                        localVersion = response.localVersion
                        wsdkVersion = response.wsdkVersion
                    }
                    // The host is replaced only when AppCompatibilityChecker.isServerUrlEmpty() is
                    // false and the reply carries a non-blank base URL, so a blank base URL in the
                    // reply never overwrites the stored host.
                    if (!AppCompatibilityChecker.isServerUrlEmpty() && !response.baseUrl.isNullOrBlank()) {
                        prefs.setHost(response.baseUrl)
                    }
                    // The retry happens exactly once: if this second call fails with error code 1
                    // again, that failure is returned and no further login is attempted.
                    result = sendRequest(context, webClient)
                }
            }
        }
        return result
    }

    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
    abstract fun sendRequest(context: Context, webClient: ApiClient): TaskResult
}
