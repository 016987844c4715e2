/*
 * Parses a session reply into enterprise, gateway, URL, render, version and user fields. Each
 * field is read only when its key is present, so absent keys keep the defaults.
 */
package com.jalberix.ordermanagement.transport.response;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.jalberix.ordermanagement.transport.task.TaskResult;

public class SidResponse extends TaskResult {

    private String enterpriseId;
    private String hwGatewayIp;
    private String baseUrl;
    private String gisRender;
    private long userId;
    /**
     * Defaults for absent keys: 0 for the user numbers, empty strings for the two versions, and
     * null for the other strings.
     */
    private int userMu = 0;
    private String wsdkVersion = "";
    private String localVersion = "";

    public SidResponse(String json, int errorCode) {
        if (errorCode == 0) {
            parseResponse(json);
        } else {
            error.code = errorCode;
        }
    }

    private void parseResponse(String json) {
        JsonParser parser = new JsonParser();
        JsonElement response = parser.parse(json);
        if (response.isJsonObject()) {
            if (response.getAsJsonObject().has("eid")) {
                // Gson's getAsString throws on an object or array, so each of these keys must hold
                // a primitive.
                enterpriseId = response.getAsJsonObject().get("eid").getAsString();
            }
            if (response.getAsJsonObject().has("local_version")) {
                localVersion = response.getAsJsonObject().get("local_version").getAsString();
            }
            if (response.getAsJsonObject().has("wsdk_version")) {
                wsdkVersion = response.getAsJsonObject().get("wsdk_version").getAsString();
            }
            if (response.getAsJsonObject().has("hw_gw_ip")) {
                hwGatewayIp = response.getAsJsonObject().get("hw_gw_ip").getAsString();
            }
            if (response.getAsJsonObject().has("base_url")) {
                // base_url arrives encoded and is stored decoded with Uri.decode.
                baseUrl = Uri.decode(response.getAsJsonObject().get("base_url").getAsString());
            }
            if (response.getAsJsonObject().has("gis_render")) {
                gisRender = response.getAsJsonObject().get("gis_render").getAsString();
            }
            // The user object's id and mu are read separately; a user object without them leaves
            // both at 0.
            if (response.getAsJsonObject().has("user")) {
                // This throws if "user" holds something other than a JSON object.
                JsonObject userJo = response.getAsJsonObject().getAsJsonObject("user");
                if (userJo.has("id")) {
                    userId = userJo.get("id").getAsLong();
                }
                if (userJo.has("mu")) {
                    userMu = userJo.get("mu").getAsInt();
                }
            }
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getGisRender() {
        return gisRender;
    }

    public String getHwGatewayIp() {
        return hwGatewayIp;
    }

    public String getLocalVersion() {
        return localVersion;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public long getUserId() {
        return userId;
    }

    public int getUserMu() {
        return userMu;
    }

    public String getWsdkVersion() {
        return wsdkVersion;
    }

    public SidResponse(String response, ErrorWithReason errorWithReason) {
        if (errorWithReason.code == 0) {
            parseResponse(response);
        } else {
            error = errorWithReason;
        }
    }
}
