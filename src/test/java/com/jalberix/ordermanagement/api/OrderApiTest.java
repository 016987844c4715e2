package com.jalberix.ordermanagement.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalberix.ordermanagement.AppTestSupport;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.transport.response.MessagesResponse;
import com.jalberix.ordermanagement.transport.response.UnitResponse;
import com.jalberix.stubs.LogisticsServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests made through OrderApi, as the screens make them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderApiTest {
    private static final String PHONE = "+15550101";
    private static final String PASSWORD = "4321";

    private static LogisticsServer server;

    /**
     * AppTestSupport.collectResults fills this with each request's outcome under the id the
     * request call returned; await reads it.
     */
    private final Map<Integer, Object> results = new HashMap<>();
    private SettingsStore settings;
    private OrderApi api;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LogisticsServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        Context context = RuntimeEnvironment.getApplication();
        settings = OrderApp.getSettingsStore(context);
        settings.setOfflineMode(false);
        settings.setHost(server.getBaseUrl());
        // The tests below repeat this reset after each host or offline change.
        OrderApp.resetWebClient();
        api = new OrderApi(context);
        AppTestSupport.collectResults(api, results);
    }

    /**
     * Up to 1000 rounds of a 10 ms sleep plus a looper idle, about ten seconds. On timeout it
     * returns null rather than failing, so the caller's cast or getter breaks instead.
     */
    private Object await(int id) throws InterruptedException {
        for (int i = 0; i < 1000 && !results.containsKey(id); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(id);
    }

    @Test
    public void offlineUnitRequestIsAnsweredFromCache() throws Exception {
        // An online request first, result ignored, so the offline request after it has something
        // to be answered from.
        await(api.requestUnit(PHONE, PASSWORD));
        settings.setOfflineMode(true);
        settings.setHost("http://127.0.0.1:9/");
        OrderApp.resetWebClient();
        UnitResponse cached = (UnitResponse) await(api.requestUnit(PHONE, PASSWORD));
        assertNotNull(cached.getUnit());
        assertEquals("356938035643809", cached.getUnit().getUnitId());
    }

    @Test
    public void historyPageWithNoOlderMessagesIsEmpty() throws Exception {
        UnitResponse unit = (UnitResponse) await(api.requestUnit(PHONE, PASSWORD));
        // requestHistoryMessages takes no credentials, so the phone, password and the unit reply's
        // token are put into settings first.
        settings.setPhoneNumber(PHONE);
        settings.setPassword(PASSWORD);
        settings.setToken(unit.getToken());
        MessagesResponse history = (MessagesResponse) await(api.requestHistoryMessages(1, 10, false));
        assertTrue(history.getMessages().isEmpty());
    }

    @Test
    public void credentialsAreSentInTheBodyNotTheUrl() throws Exception {
        List<String> urls = new ArrayList<>();
        // Port 0 lets the system choose a free port. A backlog of 0 means the system default.
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", exchange -> {
            urls.add(exchange.getRequestURI().toString());
            // Every request gets 200 with the two-byte body "[]", the length matching the bytes
            // written.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("[]".getBytes());
            exchange.close();
        });
        recorder.start();
        try {
            settings.setHost("http://127.0.0.1:" + recorder.getAddress().getPort() + "/");
            // Built here, after the host points at the recorder, rather than taken from OrderApp.
            ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
            client.getStatus(PHONE, PASSWORD, false);
            client.getOrderList(null, PHONE, PASSWORD, "s");
            client.getOrderRoutes(null, PHONE, PASSWORD, "s");
            client.readMessages(PHONE, PASSWORD, 0, 1, "s");
            client.loadMessages(PHONE, PASSWORD, 1, 10, "s");
            client.sendMessage(PHONE, PASSWORD, "hi", 1, "s", null);
        } finally {
            recorder.stop(0);
        }
        // Six calls give six URIs. Checking the count first stops the loop below from passing on
        // an empty list.
        assertEquals(6, urls.size());
        for (String url : urls) {
            // The URI holds path and query, so a password in the query string fails here, with the
            // URL as the message.
            assertFalse(url, url.contains(PASSWORD));
        }
    }
}
