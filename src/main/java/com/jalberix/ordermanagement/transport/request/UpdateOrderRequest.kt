/*
 * Sends a confirm or reject update for one order, carrying a comment, a timestamp and an optional
 * longitude/latitude position. The two factory methods fix callMode, and the class inherits
 * ReloginRequest's single retry after a re-login. sendRequest first fetches the server time,
 * builds the message from it and posts a batch whose shape depends on
 * AppCompatibilityChecker.isCompatibleVersion. buildJsonBody and getFallbackBody instead produce
 * single order/update bodies from a supplied time. executeLocally writes the matching status to
 * OrderStorage without any network call.
 */
package com.jalberix.ordermanagement.transport.request

import android.content.Context
import android.util.Log
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.api.ApiClient
import com.jalberix.ordermanagement.db.OrderStorage
import com.jalberix.ordermanagement.model.UnitEntity
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.transport.response.ServerTimeResponse
import com.jalberix.ordermanagement.transport.task.BatchableTask
import com.jalberix.ordermanagement.transport.task.LocalTask
import com.jalberix.ordermanagement.transport.task.TaskResult
import com.jalberix.ordermanagement.util.AppCompatibilityChecker
import com.jalberix.ordermanagement.util.OrderUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UpdateOrderRequest private constructor(
        val order: Order,
        private val callMode: String?,
        private val comment: String,
        private val position: UnitEntity.Position?
) : ReloginRequest(), LocalTask, BatchableTask {

    companion object {
        @JvmStatic
        fun confirm(order: Order, comment: String, position: UnitEntity.Position?): UpdateOrderRequest {
            return UpdateOrderRequest(order, "confirm", comment, position)
        }

        @JvmStatic
        fun reject(order: Order, comment: String, position: UnitEntity.Position?): UpdateOrderRequest {
            return UpdateOrderRequest(order, "reject", comment, position)
        }
    }

    /**
     * Builds {"cm": comment, "tm": time} and adds "pos" only when a position is given, with lon
     * from position.x and lat from position.y; a JSONException is logged and yields null rather
     * than a partial object.
     */
    private fun buildMessage(comment: String, position: UnitEntity.Position?, time: Long): JSONObject? {
        var message: JSONObject? = null
        try {
            message = JSONObject()
                    .put("cm", comment)
                    .put("tm", time)
            if (position != null) {
                message.put("pos", JSONObject()
                        .put("lon", position.x)
                        .put("lat", position.y))
            }
        } catch (e: JSONException) {
            Log.e(UpdateOrderRequest::class.java.name, e.message ?: "")
            message = null
        }

        return message
    }

    /**
     * The message goes in as "ej" only for versions the checker reports as not compatible; with
     * org.json, putting a null value removes the key, so a null message or callMode leaves that
     * key out.
     */
    private fun wrapParams(context: Context, json: JSONObject?): JSONObject {
        val params = JSONObject()
        params
                .put("callMode", callMode)

        val prefs = OrderApp.getSettingsStore(context)

        params.put("itemId", prefs.resourceId)
        params.put("id", order.id)
        if (!AppCompatibilityChecker.isCompatibleVersion(prefs)) {
            params.put("ej", json)
        }
        return params
    }

    /**
     * For compatible versions wrapParams leaves the message out, so the second entry built by
     * OrderUtils.buildUpdateJson is the one carrying it; otherwise the single entry carries it as
     * "ej".
     */
    private fun buildBatch(context: Context, time: Long, json: JSONObject?): JSONArray {
        val batch = JSONArray()
        batch.put(JSONObject()
                .put("svc", "order/update")
                .put("params", wrapParams(context, json))
        )
        // Compatible versions get two order/update calls in one batch: the plain status change and
        // a second call built by OrderUtils.buildUpdateJson.
        if (AppCompatibilityChecker.isCompatibleVersion(OrderApp.getSettingsStore(context))) {
            batch.put(JSONObject()
                    .put("svc", "order/update")
                    .put("params", OrderUtils.buildUpdateJson(order, time, json)))
        }
        return batch
    }

    override fun buildJsonBody(context: Context, time: Any?, ej: Boolean): JSONObject {
        var result = JSONObject()
        try {
            // When ej is set and the time is not a Long, an empty object is returned; a
            // JSONException while building also yields an empty object instead of propagating.
            if (ej && time !is Long) {
                return JSONObject()
            }
            val message = buildMessage(comment, position, time as Long)
            result.put("svc", "order/update").put("params", wrapParams(context, message))
        } catch (e: JSONException) {
            result = JSONObject()
        }
        return result
    }

    override fun getFallbackBody(context: Context, serverTime: Any): JSONObject {
        var result = JSONObject()
        // Without a Long server time, or when building fails, the fallback body is an empty
        // object.
        if (serverTime is Long) {
            val message = buildMessage(comment, position, serverTime)
            val itemId = OrderApp.getSettingsStore(context).resourceId
            try {
                result
                        .put("svc", "order/update")
                        .put("params", OrderUtils.buildUpdateJson(order, itemId, message))
            } catch (e: JSONException) {
                result = JSONObject()
            }
        }
        return result
    }

    override fun sendRequest(context: Context, webClient: ApiClient): TaskResult {
        val prefs = OrderApp.getSettingsStore(context)

        val sid = prefs.sid
        val itemId = prefs.resourceId

        // The server time is fetched before anything is built so the message timestamp comes from
        // the server; if that call fails, its error becomes the task result and no update is sent.
        val timeResponse: ServerTimeResponse = webClient.getServerTime(sid)

        if (!timeResponse.isSuccess()) {
            return TaskResult(timeResponse.getError())
        }

        val message = buildMessage(comment, position, timeResponse.serverTime)
        return try {
            val batch = buildBatch(context, itemId, message)
            webClient.executeBatch(batch.toString(), sid)
        } catch (e: JSONException) {
            // A JSONException while assembling the batch becomes TaskResult(-3), and executeBatch
            // is never called.
            TaskResult(-3)
        }
    }

    override fun executeLocally(context: Context): TaskResult {
        // Store the new order status locally: 512 when confirmed, 256 when rejected
        OrderStorage.getInstance(context).run {
            // Only the two factories create instances, so callMode is either "confirm" or "reject"
            // and the else branch stands for reject.
            val status = if (callMode == "confirm") Order.FLAG_ORDER_CONFIRMED else Order.FLAG_ORDER_REJECTED
            updateRouteStatus(order.id, status)
        }
        return TaskResult()
    }
}
