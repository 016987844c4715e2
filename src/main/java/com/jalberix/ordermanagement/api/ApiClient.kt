/*
 * Wraps a remote HTTP API: each public method builds a JSON params payload, sends it through one
 * of four private transport helpers, and reads the whole response body on the calling thread.
 * Three helpers fill the configured endpoint pattern with a service path such as "core/batch" or
 * "resource/driver_operate"; getServerTime instead builds its URL from the host setting. The raw
 * body goes both to a typed response object and through parseError, so callers get the payload and
 * an error code together. By convention -3 means a JSON failure and -2 an I/O failure. One
 * OkHttpClient is shared by all calls, and most calls carry a session id string; login sends none
 * and getStatus passes an empty one.
 */
package com.jalberix.ordermanagement.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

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

import okhttp3.FormBody;
import okhttp3.Headers.Companion.headersOf;
import okhttp3.MediaType.Companion.toMediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody.Companion.asRequestBody;
import okhttp3.Response;
import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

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

class ApiClient {

    /**
     * Base host URL, used only by getServerTime, which appends the service name straight after it,
     * so the value must end with a slash.
     */
    private val apiUrl: String
    /**
     * Format pattern that String.format fills with a service path; the helpers then append
     * "&params=…", so the filled pattern must already contain a query string.
     */
    private val serverEndpoint: String
    /**
     * Shared by every request, with 30-second connect, read and write timeouts; all calls use
     * execute(), so each public method blocks until the server answers or a timeout raises
     * IOException.
     */
    private val httpClient: OkHttpClient

    /**
     * Reads both URLs from the settings store when the client is built, so later settings changes
     * need a new ApiClient; a null context fails at the !! with a NullPointerException.
     */
    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
    constructor(context: Context?) {
        apiUrl = OrderApp.getSettingsStore(context!!).host
        serverEndpoint = OrderApp.getSettingsStore(context).wialonAjaxUrl

        // The logging interceptor is configured but not attached to the client
        val loggingInterceptor = HttpLoggingInterceptor(HttpLogger())


        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        httpClient = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
    }

    /**
     * Turns a response body into an error code and reason. A top-level array is judged only by its
     * first element, and any other value is reparsed as a JSONObject. Anything that is not a JSON
     * array or object throws JSONException, which callers map to -3.
     */
    @Throws(JSONException::class)
    private fun parseError(body: String): ErrorWithReason {
        val json = JSONTokener(body).nextValue()
        // Example: [{"error":7,"reason":"x"}] yields ErrorWithReason(7, "x"), while an empty array
        // or a first element that is not an object falls through to code 0.
        if (json is JSONArray) {
            if (json.length() > 0 && json.get(0) is JSONObject) {
                val errObj = json.getJSONObject(0)
                if (errObj.has("error")) {
                    val error = errObj.get("error").toString()
                    // "error" is compared as text, so a numeric 0 and the string "0" both count as
                    // success; any other value is converted with toInt.
                    if (error != "0") {
                        val errorCode = error.toInt()
                        var errorReason = ""
                        if (errObj.has("reason")) {
                            errorReason = errObj.get("reason").toString()
                        }
                        return ErrorWithReason(errorCode, errorReason)
                    }
                }
            }
            // Zero is the success code: it is returned when "error" is missing or equal to "0".
            return ErrorWithReason(0)
        } else {
            // Same rules as the array branch, applied to the top-level object; e.g. {"error":4}
            // gives code 4 with an empty reason.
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

    /**
     * Sends params as a URL-encoded query parameter without a session id; only login uses it.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun get(params: String, url: String): Response? {
        val urlWithParams = "${java.lang.String.format(serverEndpoint, url)}&params=${URLEncoder.encode(params, "UTF-8")}"
        val request = Request.Builder().url(urlWithParams).build()
        return httpClient.newCall(request).execute()
    }

    /**
     * Like get, but appends the session id unencoded, so sid must already be URL-safe.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun getWithSid(params: String, url: String, sid: String): Response? {
        val urlWithParams = "${java.lang.String.format(serverEndpoint, url)}&params=${URLEncoder.encode(params, "UTF-8")}&sid=$sid"
        val request = Request.Builder().url(urlWithParams).build()
        return httpClient.newCall(request).execute()
    }

    /**
     * Used by both attachFile and sendMessage. Callers may pass zero files, in which case the
     * request becomes a plain form POST.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun postMultipart(params: String, url: String, sid: String, vararg files: File?): Response? {
        // Example: with one file and sid "abc", the URL ends with "&params=<encoded
        // json>&sid=abc"; with no files and an empty sid, nothing is appended to the filled
        // pattern.
        val urlWithParams = "${java.lang.String.format(serverEndpoint, url)}${if (files.size > 0) "&params=${URLEncoder.encode(params, "UTF-8")}" else ""}${if (TextUtils.isEmpty(sid)) "" else "&sid=$sid"}"
        val builder = Request.Builder().url(urlWithParams)
        // params goes in the URL beside files; with no files it goes in a form field, not a GET URL.
        if (files != null && files.size > 0) {
            val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            for (file in files) {
                var fileName = file!!.name
                // Files whose names lack the marker get a prefix built from the current time in
                // seconds; e.g. "photo.jpg" at 1234567 ms becomes "mwl_om_image_1234.photo.jpg".
                // Names that already contain the marker keep their name.
                if (!fileName.contains("mwl_om")) {
                    fileName = "mwl_om_image_${System.currentTimeMillis() / 1000}.${fileName}"
                }
                multipartBuilder.addPart(
                        headersOf("Content-Disposition", "form-data; filename=\"%s\"".format(fileName)),
                        file.asRequestBody("multipart/form-data".toMediaType())
                )
            }
            builder.post(multipartBuilder.build())
        } else {
            builder.post(FormBody.Builder().add("params", params).build())
        }

        val request = builder.build()
        return httpClient.newCall(request).execute()
    }

    /**
     * Used by most calls because the JSON payload can be longer than fits comfortably in a query
     * string.
     */
    private fun postForm(params: String, url: String, sid: String): Response? {
        // params goes in a form field rather than the URL; sid is added only when non-empty.
        val urlWithParams = "${java.lang.String.format(serverEndpoint, url)}${if (TextUtils.isEmpty(sid)) "" else "&sid=$sid"}"
        val formBody = FormBody.Builder()
                .add("params", params)
                .build()
        val request = Request.Builder()
                .url(urlWithParams)
                .post(formBody)
                .build()
        return httpClient.newCall(request).execute()
    }

    /**
     * Looks up one item by id with getWithSid. The error code, the raw body and driverId all go
     * into the returned DriversResponse.
     */
    fun searchItem(id: Long, driverId: Long, sid: String): DriversResponse {
        try {
            // The flags value is the bitwise OR of the two constants, 0x0101 (257), sent as a
            // plain number.
            val jsonObject = JSONObject()
                    .put("id", id)
                    .put("flags", 0x0100 or 0x0001)
                    .toString()
            val response = getWithSid(jsonObject, "core/search_item", sid)?.body!!
            val json = response.string()
            // driverId picks this driver out of the item's drivers.
            return DriversResponse(json, parseError(json), driverId)

        } catch (e: JSONException) {
            e.printStackTrace()
            return DriversResponse(null, -3, driverId)

        } catch (e: IOException) {
            return DriversResponse(null, -2, driverId)
        }
    }

    /**
     * batchParams is forwarded unchanged as the params form field, so the caller must supply the
     * complete JSON batch text; only the error code is kept from the reply.
     */
    fun executeBatch(batchParams: String, sid: String): TaskResult {
        return try {
            val response = postForm(batchParams, "core/batch", sid)?.body!!
            val json = response.string()
            TaskResult(parseError(json))

        } catch (e: JSONException) {
            TaskResult(-3)
        } catch (e: IOException) {
            TaskResult(-2)
        }
    }

    /**
     * If hash is null, JSONObject.put removes the "h" key, so the request carries only callMode.
     */
    fun deleteToken(hash: String?, sid: String): TaskResult {
        return try {
            val jo = JSONObject()
                    .put("callMode", "delete")
                    .put("h", hash)
            val response = postForm(jo.toString(), "token/update", sid)?.body!!
            val json = response.string()
            TaskResult(parseError(json))

        } catch (e: JSONException) {
            TaskResult(-3)
        } catch (e: IOException) {
            TaskResult(-2)
        }
    }

    /**
     * Exactly one file is sent, so postMultipart puts params in the URL; a null file fails at the
     * !! with a NullPointerException, which neither catch clause handles.
     */
    fun attachFile(id: Long, itemId: Long, file: File?, sid: String): TaskResult {
        return try {
            val jo = JSONObject()
                    .put("itemId", itemId)
                    .put("id", id)
            val response = postMultipart(jo.toString(), "order/attach", sid, file!!)?.body!!
            val json = response.string()
            TaskResult(parseError(json))

        } catch (e: JSONException) {
            TaskResult(-3)
        } catch (e: IOException) {
            TaskResult(-2)
        }
    }

    /**
     * Declared to return TaskResult but builds an OrderAttachmentResponse, so callers must
     * downcast to read the attachment list.
     */
    fun listAttachments(id: Long, itemId: Long, sid: String): TaskResult {
        return try {
            val jo = JSONObject()
                    .put("itemId", itemId)
                    .put("id", id)
            val response = getWithSid(jo.toString(), "order/list_attachments", sid)?.body!!
            val json = response.string()
            OrderAttachmentResponse(json, parseError(json))

        } catch (e: JSONException) {
            OrderAttachmentResponse(null, -3)
        } catch (e: IOException) {
            OrderAttachmentResponse(null, -2)
        }
    }

    /**
     * Sends the credentials in the form body under callMode "orders_list". Unlike getOrderRoutes,
     * it also catches any other exception.
     */
    fun getOrderList(context: Context?, phoneNumber: String?, password: String?, sid: String): OrderListResponse {
        return try {
            val jo = JSONObject()
                    .put("callMode", "orders_list")
                    .put("password", password)
                    .put("phoneNumber", phoneNumber)
            val response = postForm(jo.toString(), "resource/driver_operate", sid)?.body!!
            val json = response.string()
            OrderListResponse(json, parseError(json))

        } catch (e: JSONException) {
            OrderListResponse(null, -3)
        } catch (e: IOException) {
            OrderListResponse(null, -2)
        } catch (e: Exception) {
            // Any exception that is neither JSONException nor IOException is logged and reported
            // as -2, the same code as an I/O failure.
            e.printStackTrace()
            OrderListResponse(null, -2)
        }
    }

    /**
     * Same payload shape as getOrderList but with callMode "order_routes_list", and the reply is
     * parsed into the newer response type; exceptions other than JSON and I/O errors propagate to
     * the caller.
     */
    fun getOrderRoutes(context: Context?, phoneNumber: String?, password: String?, sid: String): OrderListResponseNewApi {
        return try {
            val jo = JSONObject()
                    .put("callMode", "order_routes_list")
                    .put("password", password)
                    .put("phoneNumber", phoneNumber)
            val response = postForm(jo.toString(), "resource/driver_operate", sid)?.body!!
            val json = response.string()
            OrderListResponseNewApi(json, parseError(json))

        } catch (e: JSONException) {
            OrderListResponseNewApi(null, -3)
        } catch (e: IOException) {
            OrderListResponseNewApi(null, -2)
        }
    }

    fun getServerTime(sid: String): ServerTimeResponse {
        return try {
            // This call bypasses the endpoint pattern and the helpers, building a GET URL directly
            // from the host with only the session id.
            val urlWithParams = "${apiUrl}avl_evts?sid=$sid"
            val request = Request.Builder().url(urlWithParams).build()
            val response = httpClient.newCall(request).execute().body!!
            val json = response.string()
            ServerTimeResponse(json, parseError(json))

        } catch (e: JSONException) {
            ServerTimeResponse(null, -3)
        } catch (e: IOException) {
            ServerTimeResponse(null, -2)
        }
    }

    /**
     * Asks for messages inside the window from timeStart to timeNow; loadMessages uses the same
     * callMode but sends a count instead of a start time.
     */
    fun readMessages(phoneNumber: String?, password: String?, timeStart: Long, timeNow: Long, sid: String): MessagesResponse {
        return try {
            val jo = JSONObject()
                    .put("callMode", "read")
                    .put("timeFrom", timeStart)
                    .put("timeTo", timeNow)
                    .put("password", password)
                    .put("phoneNumber", phoneNumber)
            val response = postForm(jo.toString(), "resource/driver_operate", sid)?.body!!
            val json = response.string()
            MessagesResponse(json, parseError(json))

        } catch (e: JSONException) {
            MessagesResponse(null, -3)
        } catch (e: IOException) {
            MessagesResponse(null, -2)
        }
    }

    /**
     * Asks for up to loadCount messages ending at timeNow, with no "timeFrom" key; the server side
     * tells this apart from readMessages only by which keys are present.
     */
    fun loadMessages(phoneNumber: String?, password: String?, timeNow: Long, loadCount: Int, sid: String): MessagesResponse {
        return try {
            val jo = JSONObject()
                    .put("callMode", "read")
                    .put("timeTo", timeNow)
                    .put("loadCount", loadCount)
                    .put("password", password)
                    .put("phoneNumber", phoneNumber)
            val response = postForm(jo.toString(), "resource/driver_operate", sid)?.body!!
            val json = response.string()
            MessagesResponse(json, parseError(json))

        } catch (e: JSONException) {
            MessagesResponse(null, -3)
        } catch (e: IOException) {
            MessagesResponse(null, -2)
        }
    }

    /**
     * The only call that sends no sid, so it can be made before any session exists; the token
     * travels URL-encoded in the query string.
     */
    fun login(token: String?): TaskResult {
        return try {
            val jo = JSONObject()
                    .put("token", token)
            val response = get(jo.toString(), "token/login")?.body!!
            val json = response.string()
            SidResponse(json, parseError(json))

        } catch (e: JSONException) {
            SidResponse(null, -3)
        } catch (e: IOException) {
            SidResponse(null, -2)
        }
    }

    /**
     * Sent with an empty sid, so postForm adds no sid parameter and the request relies on the
     * phone number and password alone.
     */
    fun getStatus(phoneNumber: String?, password: String?, isFullList: Boolean): UnitResponse {
        return try {
            val jo = JSONObject()
                    .put("callMode", "status")
                    .put("password", password)
            jo.put("phoneNumber", phoneNumber)
            // The two branches differ in the "fl" value, and only the short form adds
            // "app":"logistics".
            if (isFullList) {
                jo.put("fl", 0x01)
            } else {
                jo.put("fl", 0x04)
                        .put("app", "logistics")
            }
            // Beyond JSON and I/O failures, any other exception is also reported as -2.
            val response = postForm(jo.toString(), "resource/driver_operate", "")?.body!!
            val json = response.string()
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
     * The payload is built with Gson's JsonObject rather than JSONObject, so that extra can be nested under "ej".
     * Files go through postMultipart, so an empty files array sends only the params field.
     */
    fun sendMessage(phoneNumber: String?, password: String?, message: String?, timeSend: Long, sid: String, extra: JsonObject?, vararg files: File): SendMessageResponse {
        // Errors are wrapped in ErrorWithReason here because SendMessageResponse takes that type
        // rather than a bare code; a JSONException can come only from parseError, since the Gson
        // payload does not throw it.
        return try {
            val jo = JsonObject()
            jo.addProperty("callMode", "say")
            jo.addProperty("fl", 0x01)
            jo.addProperty("message", message)
            jo.addProperty("timeSend", timeSend)
            jo.addProperty("password", password)
            jo.addProperty("phoneNumber", phoneNumber)
            if (extra != null) {
                jo.add("ej", extra)
            }

            val response = postMultipart(jo.toString(), "resource/driver_operate", sid, *files)?.body!!
            val json = response.string()
            SendMessageResponse(json, parseError(json))

        } catch (e: JSONException) {
            SendMessageResponse(null, ErrorWithReason(-3))
        } catch (e: IOException) {
            SendMessageResponse(null, ErrorWithReason(-2))
        }
    }

    /**
     * The caller's JSONObject is serialized as-is into the params field; on I/O failure the stack
     * trace is printed before -2 is returned.
     */
    fun updateDriver(driver: JSONObject, sid: String): TaskResult {
        return try {
            val response = postForm(driver.toString(), "resource/update_driver", sid)?.body!!
            val json = response.string()
            TaskResult(parseError(json))
        } catch (e: JSONException) {
            TaskResult(-3)
        } catch (e: IOException) {
            e.printStackTrace()
            TaskResult(-2)
        }
    }

    /**
     * Meant for an HttpLoggingInterceptor. It URL-decodes each line so encoded params are readable
     * in the log and drops header-style noise before writing through OkHttp's platform logger.
     */
    private class HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            // Decoding fails on malformed percent sequences such as a lone "%", and the raw line
            // is then logged unchanged.
            val msg = try {
                URLDecoder.decode(message, "UTF-8")
            } catch (e: Exception) {
                message
            }

            // Matching is by case-sensitive substring anywhere in the line, so any line containing
            // "date" is dropped; a URL such as "…token/update…" or "…resource/update_driver…" is
            // hidden as well.
            if (!msg.contains("date") &&
                    !msg.contains("content-type") &&
                    !msg.contains("cache-control") &&
                    !msg.contains("OkHttp-") &&
                    !msg.contains("--> END GET") &&
                    !msg.contains("<-- END HTTP") &&
                    !msg.contains("server:")) {
                Platform.get().log(msg, Platform.INFO, null)
            }
        }
    }
}
