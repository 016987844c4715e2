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
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.response.OrderListResponse;
import com.jalberix.ordermanagement.transport.response.OrderListResponseNewApi;
import com.jalberix.ordermanagement.transport.response.SidResponse;
import com.jalberix.ordermanagement.transport.response.UnitResponse;
import com.jalberix.stubs.LogisticsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        OrderApp.resetKeyStoreHelper();
        api = new OrderApi(context);
        AppTestSupport.collectResults(api, results);
    }

    private Object await(int id) throws InterruptedException {
        for (int i = 0; i < 1000 && !results.containsKey(id); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(id);
    }

    /** Status with phone and password, then a session from the token, as the login screen does. */
    private UnitResponse login() throws InterruptedException {
        UnitResponse unit = (UnitResponse) await(api.requestUnitNotifying(PHONE, PASSWORD));
        settings.setPhoneNumber(PHONE);
        settings.setPassword(PASSWORD);
        settings.setResourceId(unit.getUnit().getResourceId());
        settings.setToken(unit.getToken());
        SidResponse session = (SidResponse) await(api.requestSid());
        settings.setSid(session.getEnterpriseId());
        settings.setLocalVersion(session.getLocalVersion());
        settings.setWsdkVersion(session.getWsdkVersion());
        return unit;
    }

    @Test
    public void unitStatusAndSessionLogin() throws Exception {
        UnitResponse unit = login();
        assertEquals(101, unit.getUnit().getId());
        assertEquals(11, unit.getUnit().getDriverId());
        assertTrue(unit.getUnit().getIsSignatureNeeded());
        assertFalse(settings.getSid().isEmpty());
    }

    @Test
    public void wrongPasswordIsRejected() throws Exception {
        Object result = await(api.requestUnitNotifying(PHONE, "0000"));
        assertEquals(8, ((ErrorWithReason) result).code);
    }

    @Test
    public void orderListHoldsOnlyTheUnitsOrders() throws Exception {
        login();
        Object result = await(api.requestOrderList());
        List<Order> orders = result instanceof OrderListResponse
                ? ((OrderListResponse) result).getOrders() : ((OrderListResponseNewApi) result).getOrders();
        List<Long> ids = new ArrayList<>();
        for (Order order : orders) {
            ids.add(order.getId());
        }
        assertEquals(List.of(5001L, 5002L), ids);
    }

    @Test
    public void offlineUnitRequestIsAnsweredFromCache() throws Exception {
        await(api.requestUnit(PHONE, PASSWORD));
        settings.setOfflineMode(true);
        settings.setHost("http://127.0.0.1:9/");
        OrderApp.resetKeyStoreHelper();
        UnitResponse cached = (UnitResponse) await(api.requestUnit(PHONE, PASSWORD));
        assertNotNull(cached.getUnit());
        assertEquals("356938035643809", cached.getUnit().getUnitId());
    }
}
