/*
 * Robolectric test helpers for resetting app-wide state and simulating the device. resetApp clears
 * cached static singletons so the next getter builds new ones; SyncServiceTest calls it first in
 * setUp, before any getter. bindUpdateService makes bindService hand back a real UpdateService
 * binder. setConnected switches the active network and delivers the connectivity broadcast, and
 * collectResults records request outcomes by request id.
 */
package com.jalberix.ordermanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalberix.ordermanagement.api.OrderApi;
import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.task.RequestCallback;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.wiatag.core.database.DatabaseManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test scaffolding: the app's singletons outlive a Robolectric test's application, so each test
 * starts with its own settings, request manager, server client and databases.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void resetApp() throws Exception {
        // Fields are cleared by name, so a renamed field makes getDeclaredField throw
        // NoSuchFieldException and the test setup fails.
        for (String name : new String[]{"settingsStore", "sessionManager", "webClient"}) {
            forget(OrderApp.class, name);
        }
        forget(OrderStorage.class, "instance");
        forget(DatabaseManager.class, "instance");
    }

    /** Robolectric starts no services: binding UpdateService gets this instance's binder. */
    public static ServiceController<UpdateService> bindUpdateService(Application app) {
        // create() runs only onCreate; the service is never started, only bound through the
        // shadow.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
        // The binder is registered for an intent equal to new Intent(app, UpdateService.class), so
        // app code must bind with a matching intent to receive it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UpdateService.class),
                new ComponentName(app, UpdateService.class), service.get().onBind(null));
        return service;
    }

    /** The device's network comes or goes, with the connectivity broadcast the app listens to. */
    public static void setConnected(Application app, boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When connected, the active network is a connected Wi-Fi network; otherwise there is no
        // active network at all.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idles the main looper so every receiver of the broadcast has acted before this method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps each request's result, or its error, under the request's id. */
    public static void collectResults(OrderApi api, Map<Integer, Object> results) {
        api.addCallback(new RequestCallback() {
            @Override
            public void onSuccess(RequestTask task, int taskId, Object result) {
                results.put(taskId, result);
            }

            @Override
            public void onError(RequestTask task, int taskId, ErrorWithReason error) {
                results.put(taskId, error);
            }

            // Cancellation is not recorded, so a cancelled request's id never appears in the map.
            @Override
            public void onCancelled(RequestTask task, int taskId) {
            }
        });
    }

    private static void forget(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works only for static fields; for an instance field, set would throw
        // NullPointerException.
        field.set(null, null);
    }
}
