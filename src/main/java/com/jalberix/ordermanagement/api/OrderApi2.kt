package com.jalberix.ordermanagement.api;

import android.content.Context;
import android.text.TextUtils;

import c.b.c.o;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.transport.response.DriversResponse;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.response.MessagesResponse;
import com.jalberix.ordermanagement.transport.response.OrderAttachmentResponse;
import com.jalberix.ordermanagement.transport.response.OrderListResponse;
import com.jalberix.ordermanagement.transport.response.OrderListResponseNewApi;
import com.jalberix.ordermanagement.transport.response.SendMessageResponse;
import com.jalberix.ordermanagement.transport.response.ServerTimeResponse;
import com.jalberix.ordermanagement.transport.response.SidResponse;
import com.jalberix.ordermanagement.transport.response.UnitResponse;
import com.jalberix.ordermanagement.transport.task.TaskResult;

import g.a0;
import g.b0;
import g.d0;
import g.e0;
import g.f0;
import g.j0.j.h_2;
import g.k0.a_2;
import g.u;
import g.w;
import g.z;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class OrderApi2 {

    private val apiUrl: String
    private val serverEndpoint: String
    private val httpClient: b0

    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
    constructor(context: Context?) {
        apiUrl = OrderApp.getSettings(context!!).apiUrl
        serverEndpoint = OrderApp.getSettings(context).serverEndpoint

        // The logging interceptor is configured but not attached to the client
        val loggingInterceptor = a_2(HttpLogger())


        loggingInterceptor.d(a_2.a_3.BODY);

        // The three 30-second limits apply to each call separately. Requests run synchronously on
        // the calling thread, so the caller must not be the main thread.
        httpClient = b0.a_2()
                .b(30, TimeUnit.SECONDS)
                .H(30, TimeUnit.SECONDS)
                .G(30, TimeUnit.SECONDS)
                .a()
    }

    /**
     * Treats the body as failed only when an "error" field is present and its text is not "0". Any
     * other shape, including an empty array, yields code 0. A non-numeric error value makes toInt
     * throw NumberFormatException, which is not a JSONException.
     */
    @Throws(JSONException::class)
    private fun parseError(body: String): ErrorWithReason {
        val json = JSONTokener(body).nextValue()
        // For an array reply, only the first element is inspected, and only if it is an object.
        if (json is JSONArray) {
            if (json.length() > 0 && json.get(0) is JSONObject) {
                val errObj = json.getJSONObject(0)
                if (errObj.has("error")) {
                    val error = errObj.get("error").toString()
                    if (error != "0") {
                        // The field is compared and parsed as text, so both 5 and "5" give code 5.
                        val errorCode = error.toInt()
                        var errorReason = ""
                        if (errObj.has("reason")) {
                            errorReason = errObj.get("reason").toString()
                        }
                        return ErrorWithReason(errorCode, errorReason)
                    }
                }
            }
            return ErrorWithReason(0)
        } else {
            // JSONObject(body) throws JSONException for a bare string or number, which callers
            // report as -3.
            val errObj = JSONObject(body)
            if (errObj.has("error")) {
                val error = errObj.get("error").toString()
                if (error != "0") {
                    val errorCode = error.toInt()
                    var errorReason = ""
                    if (errObj.has("reason")) {
                        errorReason = errObj.get("reason").toString()
                    }
                    return ErrorWithReason(errorCode, errorReason)
                }
            }
            return ErrorWithReason(0)
        }
    }

    @Throws(UnsupportedEncodingException::class)
    private operator fun get(params: String, url: String): f0? {
        // serverEndpoint is used as a format template where %s takes the method path. It must
        // already hold a query string, because params is appended with '&' and not '?'.
        val urlWithParams = "${java.lang.String.format(serverEndpoint, url)}&params=${URLEncoder.encode(params, "UTF-8")}"
        val request = d0.a_2().g(urlWithParams).a()
        return httpClient.u(request).d()
    }

    @Throws(UnsupportedEncodingException::class)
    private fun getWithSid(params: String, url: String, sid: String): f0? {
        val urlWithParams = "${java.lang.String.format(serverEndpoint, url)}&params=${URLEncoder.encode(params, "UTF-8")}&sid=$sid"
        var request = d0.a_2().g(urlWithParams).a()
        return httpClient.u(request).d()
    }

    @Throws(UnsupportedEncodingException::class)
    private fun postMultipart(params: String, url: String, sid: String, vararg files: File?): f0? {
        // sid is added only when non-empty, so this path also works before a session exists.
        val urlWithParams = "${java.lang.String.format(serverEndpoint, url)}&params=${URLEncoder.encode(params, "UTF-8")}${if (TextUtils.isEmpty(sid)) "" else "&sid=$sid"}"
        val builder = d0.a_2().g(urlWithParams)
        // With no files, the request is sent without a body.
        if (files != null && files.size > 0) {
            val multipartBuilder = a0.a_2().d(a0.f_4)
            for (file in files) {
                // A null element in files fails here with a NullPointerException, which none of
                // the callers catch.
                var fileName = file!!.name
                // Names already carrying the prefix are kept. Any other name gets a prefix with a
                // seconds timestamp: "a.jpg" at 1234567 ms becomes "mwl_om_image_1234.a.jpg".
                if (!fileName.contains("mwl_om")) {
                    fileName = "mwl_om_image_${System.currentTimeMillis() / 1000}.${fileName}"
                }
                multipartBuilder.a(
                        w.d.g("Content-Disposition", "form-data; filename=\"%s\"".format(fileName)),
                        e0.a.a(file, z.c.a("multipart/form-data"))
                )
            }
            builder.e(multipartBuilder.c())
        }

        val request = builder.a()
        return httpClient.u(request).d()
    }

    private fun postForm(params: String, url: String, sid: String): f0? {
        // params goes in a form field rather than the URL. This is the only path that never
        // URL-encodes it.
        val urlWithParams = "${java.lang.String.format(serverEndpoint, url)}&sid=$sid"
        val formBody = u.a_2()
                .a("params", params)
                .b()
        val request = d0.a_2()
                .g(urlWithParams)
                .e(formBody)
                .a()
        return httpClient.u(request).d()
    }

    fun searchItem(id: Long, originalId: Long, sid: String): DriversResponse {
        try {
            val jsonObject = JSONObject()
                    .put("id", id)
                    .put("flags", 0x0100 or 0x0001)
                    .toString()
            // A response with no body fails the !! check with a NullPointerException, which is not
            // caught here.
            val response = getWithSid(jsonObject, "core/search_item", sid)?.a()!!
            val json = response.e()
            // originalId is passed through unchanged so the result can be matched to the caller's
            // request.
            return DriversResponse(json, parseError(json), originalId)

        } catch (e: JSONException) {
            e.printStackTrace()
            // Every public call maps a JSON parse failure to -3 and a transport failure to -2.
            // Otherwise it returns the code from parseError.
            return DriversResponse(null, -3, originalId)

        } catch (e: IOException) {
            return DriversResponse(null, -2, originalId)
        }
    }

    fun executeBatch(batchParams: String, sid: String): TaskResult {
        return try {
            val response = postForm(batchParams, "core/batch", sid)?.a()!!
            val json = response.e()
            TaskResult(parseError(json))

        } catch (e: JSONException) {
            TaskResult(-3)
        } catch (e: IOException) {
            TaskResult(-2)
        }
    }

    /**
     * hash may be null. JSONObject.put with a null value removes the key, so "h" is then omitted.
     */
    fun deleteToken(hash: String?, sid: String): TaskResult {
        return try {
            val jo = JSONObject()
                    .put("callMode", "delete")
                    .put("h", hash)
            val response = postForm(jo.toString(), "token/update", sid)?.a()!!
            val json = response.e()
            TaskResult(parseError(json))

        } catch (e: JSONException) {
            TaskResult(-3)
        } catch (e: IOException) {
            TaskResult(-2)
        }
    }

    fun attachFile(id: Long, itemId: Long, file: File?, sid: String): TaskResult {
        return try {
            val jo = JSONObject()
                    .put("itemId", itemId)
                    .put("id", id)
            val response = postMultipart(jo.toString(), "order/attach", sid, file!!)?.a()!!
            val json = response.e()
            TaskResult(parseError(json))

        } catch (e: JSONException) {
            TaskResult(-3)
        } catch (e: IOException) {
            TaskResult(-2)
        }
    }

    fun listAttachments(id: Long, itemId: Long, sid: String): TaskResult {
        return try {
            val jo = JSONObject()
                    .put("itemId", itemId)
                    .put("id", id)
            val response = getWithSid(jo.toString(), "order/list_attachments", sid)?.a()!!
            val json = response.e()
            OrderAttachmentResponse(json, parseError(json))

        } catch (e: JSONException) {
            OrderAttachmentResponse(null, -3)
        } catch (e: IOException) {
            OrderAttachmentResponse(null, -2)
        }
    }

    /**
     * context is not used. Null password or phoneNumber values are left out of the request rather
     * than sent as JSON null.
     */
    fun getOrderList(context: Context?, phoneNumber: String?, password: String?, sid: String): OrderListResponse {
        return try {
            val jo = JSONObject()
                    .put("callMode", "orders_list")
                    .put("password", password)
                    .put("phoneNumber", phoneNumber)
            val response = getWithSid(jo.toString(), "resource/driver_operate", sid)?.a()!!
            val json = response.e()
            OrderListResponse(json, parseError(json))

        } catch (e: JSONException) {
            OrderListResponse(null, -3)
        } catch (e: IOException) {
            OrderListResponse(null, -2)
        } catch (e: Exception) {
            e.printStackTrace()
            OrderListResponse(null, -2)
        }
    }

    fun getOrderRoutes(context: Context?, phoneNumber: String?, password: String?, sid: String): OrderListResponseNewApi {
        return try {
            val jo = JSONObject()
                    .put("callMode", "order_routes_list")
                    .put("password", password)
                    .put("phoneNumber", phoneNumber)
            val response = getWithSid(jo.toString(), "resource/driver_operate", sid)?.a()!!
            val json = response.e()
            OrderListResponseNewApi(json, parseError(json))

        } catch (e: JSONException) {
            OrderListResponseNewApi(null, -3)
        } catch (e: IOException) {
            OrderListResponseNewApi(null, -2)
        }
    }

    fun getServerTime(sid: String): ServerTimeResponse {
        return try {
            // This call bypasses the serverEndpoint template and appends the path directly to
            // apiUrl. apiUrl must therefore end with a separator.
            val urlWithParams = "${apiUrl}avl_evts?sid=$sid"
            val request = d0.a_2().g(urlWithParams).a()
            val response = httpClient.u(request).d().a()!!
            val json = response.e()
            ServerTimeResponse(json, parseError(json))

        } catch (e: JSONException) {
            ServerTimeResponse(null, -3)
        } catch (e: IOException) {
            ServerTimeResponse(null, -2)
        }
    }

    /**
     * Reads the window from timeStart to timeNow. loadMessages instead sends only timeTo plus a
     * loadCount.
     */
    fun readMessages(phoneNumber: String?, password: String?, timeStart: Long, timeNow: Long, sid: String): MessagesResponse {
        return try {
            val jo = JSONObject()
                    .put("callMode", "read")
                    .put("timeFrom", timeStart)
                    .put("timeTo", timeNow)
                    .put("password", password)
                    .put("phoneNumber", phoneNumber)
            val response = getWithSid(jo.toString(), "resource/driver_operate", sid)?.a()!!
            val json = response.e()
            MessagesResponse(json, parseError(json))

        } catch (e: JSONException) {
            MessagesResponse(null, -3)
        } catch (e: IOException) {
            MessagesResponse(null, -2)
        }
    }

    fun loadMessages(phoneNumber: String?, password: String?, timeNow: Long, loadCount: Int, sid: String): MessagesResponse {
        return try {
            val jo = JSONObject()
                    .put("callMode", "read")
                    .put("timeTo", timeNow)
                    .put("loadCount", loadCount)
                    .put("password", password)
                    .put("phoneNumber", phoneNumber)
            val response = getWithSid(jo.toString(), "resource/driver_operate", sid)?.a()!!
            val json = response.e()
            MessagesResponse(json, parseError(json))

        } catch (e: JSONException) {
            MessagesResponse(null, -3)
        } catch (e: IOException) {
            MessagesResponse(null, -2)
        }
    }

    /**
     * No sid is sent, since this call is what produces one. The result is a SidResponse returned
     * as a TaskResult.
     */
    fun login(token: String?): TaskResult {
        return try {
            val jo = JSONObject()
                    .put("token", token)
            val response = get(jo.toString(), "token/login")?.a()!!
            val json = response.e()
            SidResponse(json, parseError(json))

        } catch (e: JSONException) {
            SidResponse(null, -3)
        } catch (e: IOException) {
            SidResponse(null, -2)
        }
    }

    /**
     * Sent without a sid. The full list uses fl 0x01. The short form uses fl 0x04 and adds "app".
     */
    fun getStatus(phoneNumber: String?, password: String?, isFullList: Boolean): UnitResponse {
        return try {
            val jo = JSONObject()
                    .put("callMode", "status")
                    .put("password", password)
            jo.put("phoneNumber", phoneNumber)
            if (isFullList) {
                jo.put("fl", 0x01)
            } else {
                jo.put("fl", 0x04)
                        .put("app", "logistics")
            }
            val response = get(jo.toString(), "resource/driver_operate")?.a()!!
            val json = response.e()
            UnitResponse(json, parseError(json))

        } catch (e: JSONException) {
            UnitResponse(null, -3)
        } catch (e: IOException) {
            UnitResponse(null, -2)
        } catch (e: java.lang.Exception) {
            UnitResponse(null, -2)

        }
    }

    /**
     * The payload is built with o rather than JSONObject, so that extra can be nested under "ej".
     * Files go through postMultipart, so an empty files array sends no body.
     */
    fun sendMessage(phoneNumber: String?, password: String?, message: String?, timeSend: Long, sid: String, extra: o?, vararg files: File): SendMessageResponse {
        return try {
            val jo = o()
            jo.A("callMode", "say")
            jo.z("fl", 0x01)
            jo.A("message", message)
            jo.z("timeSend", timeSend)
            jo.A("password", password)
            jo.A("phoneNumber", phoneNumber)
            // "ej" is included only when extra is given.
            if (extra != null) {
                jo.y("ej", extra)
            }

            val response = postMultipart(jo.toString(), "resource/driver_operate", sid, *files)?.a()!!
            val json = response.e()
            SendMessageResponse(json, parseError(json))

        } catch (e: JSONException) {
            SendMessageResponse(-3)
        } catch (e: IOException) {
            SendMessageResponse(-2)
        }
    }

    /**
     * The body is read but never parsed, so the result is the same default TaskResult whether or
     * not the server reported an error. I/O failures are only printed.
     */
    fun updateDriver(driver: JSONObject, sid: String): TaskResult {
        return try {
            val response = postForm(driver.toString(), "resource/update_driver", sid)?.a()!!
            response.e()
            TaskResult()
        } catch (e: IOException) {
            e.printStackTrace()
            TaskResult()
        }
    }

    /**
     * URL-decodes each line so encoded params become readable. It falls back to the raw line when
     * decoding throws.
     */
    private class HttpLogger : a_2.b_2 {
        override fun a(message: String) {
            val msg = try {
                URLDecoder.decode(message, "UTF-8")
            } catch (e: Exception) {
                message
            }

            // Lines containing header or framing markers are dropped. The checks match anywhere in
            // the line, so a body that contains "date" is dropped as well.
            if (!msg.contains("date") &&
                    !msg.contains("content-type") &&
                    !msg.contains("cache-control") &&
                    !msg.contains("OkHttp-") &&
                    !msg.contains("--> END GET") &&
                    !msg.contains("<-- END HTTP") &&
                    !msg.contains("server:")) {
                h_2.c.g().j(msg, 4, null)
            }
        }
    }

    companion object {

    }
}
