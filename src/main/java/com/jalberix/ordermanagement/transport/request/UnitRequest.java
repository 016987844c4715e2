/*
 * Fetches the unit record for a login and password, either from local storage or from the server.
 * Unless the caller asked to skip the cache, a successful server reply is stored. fetchCached
 * answers from OrderStorage. sendRequest calls getStatus on the given client; when both the server
 * URL check and the stored protocol come back empty, it first probes the stored host over https
 * and then http through the app's shared web client, which changes the host kept in SettingsStore.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;
import android.text.TextUtils;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.transport.response.UnitResponse;
import com.jalberix.ordermanagement.transport.task.DualSourceRequest;
import com.jalberix.ordermanagement.transport.task.TaskResult;
import com.jalberix.ordermanagement.util.AppCompatibilityChecker;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class UnitRequest extends ReloginRequest implements DualSourceRequest {

    /**
     * Chosen per request; it decides both whether fetchCached reads storage and whether a
     * successful reply is written back.
     */
    private final boolean skipCache;
    private final String login;
    private final String password;

    public UnitRequest(String login, String password, boolean skipCache) {
        this.login = login;
        this.password = password;
        this.skipCache = skipCache;
    }

    private String currentProtocol(Context context) {
        return OrderApp.getSettingsStore(context).getHostProtocol();
    }

    private UnitResponse loginWithProtocolFallback(Context context) throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        SettingsStore settingsStore = OrderApp.getSettingsStore(context);
        String host = settingsStore.getHost();
        String noWwwHost = host.replace("www.", "");
        settingsStore.setHost("https://" + noWwwHost);
        OrderApp.resetWebClient();

        UnitResponse response = OrderApp.getWebClient(context).getStatus(login, password, skipCache);
        if (!response.isSuccess()) {
            settingsStore.setHost("http://" + noWwwHost);
            OrderApp.resetWebClient();
            response = OrderApp.getWebClient(context).getStatus(login, password, skipCache);
            if (!response.isSuccess()) {
                settingsStore.setHost(host);
                OrderApp.resetWebClient();
            }
        }
        return response;
    }

    @Override
    public TaskResult fetchCached(Context context) {
        // With skipCache set, storage is not read and an empty id with code -1 is returned;
        // otherwise the stored unit id comes back with code 0.
        if (skipCache) {
            return new UnitResponse("", -1);
        } else {
            String unitId = OrderStorage.getInstance(context).getUnitId();
            return new UnitResponse(unitId, 0);
        }
    }

    @Override
    public TaskResult sendRequest(Context context, ApiClient api) throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        String protocol = currentProtocol(context);
        UnitResponse response;
        // The fallback applies only when both checks are empty; otherwise the passed api is used
        // directly.
        if (AppCompatibilityChecker.isServerUrlEmpty() && TextUtils.isEmpty(protocol)) {
            response = loginWithProtocolFallback(context);
        } else {
            response = api.getStatus(login, password, skipCache);
        }

        if (response.isSuccess()) {
            // Only a reply that is successful and allowed into the cache updates the stored unit
            // JSON.
            if (!skipCache) {
                OrderStorage.getInstance(context).upsertUnitJson(response.getUnitJson());
            }
        }
        return response;
    }

}
