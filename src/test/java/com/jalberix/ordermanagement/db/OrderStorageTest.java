/*
 * Checks the OrderStorage singleton from getInstance, with AppTestSupport.resetApp run before each
 * test. Orders are built with a route id, index, visit time and status, then read back by route:
 * getRoutesWithEmptyOrders gives the route keys and fillOrders fills their lists in the same map.
 * Other tests cover reading messages before a time, equality of messages read twice, and the
 * request queue straight after clearing.
 */
package com.jalberix.ordermanagement.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalberix.ordermanagement.AppTestSupport;
import com.jalberix.ordermanagement.model.Message;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.model.order.Params;
import com.jalberix.ordermanagement.model.order.Route;
import com.jalberix.ordermanagement.transport.request.UpdateOrderFileRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderStorageTest {

    /**
     * The Robolectric application, shared by all tests in the class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void openFreshStorage() throws Exception {
        // Each test takes the storage from getInstance and expects nothing left from earlier
        // tests.
        AppTestSupport.resetApp();
    }

    /**
     * Builds the smallest order the route queries need: routeId, index and visitTime go on a Route
     * set into Params with setR, and status goes to setS.
     */
    private static Order order(long id, long routeId, long index, long visitTime, int status) {
        Route route = new Route();
        route.setId(routeId);
        route.setI(index);
        route.setVt(visitTime);
        Params params = new Params();
        params.setR(route);
        Order order = new Order();
        order.setId(id);
        order.setS(status);
        order.setP(params);
        return order;
    }

    private static List<Long> ids(List<Order> orders) {
        List<Long> ids = new ArrayList<>();
        for (Order order : orders) {
            ids.add(order.getId());
        }
        return ids;
    }

    @Test
    public void replacedOrdersAreReadBackByRoute() {
        OrderStorage storage = OrderStorage.getInstance(context);
        storage.replaceOrders(Arrays.asList(order(1, 10, 0, 100, 0), order(2, 20, 0, 50, 0)));
        // Orders 1 and 2 must not survive this second call, so replaceOrders drops the earlier
        // list. In route 10, order 5 has index 1 and visit time 200, and order 4 has index 2 and
        // visit time 100.
        storage.replaceOrders(Arrays.asList(order(3, 20, 0, 300, 1), order(4, 10, 2, 100, 0),
                order(5, 10, 1, 200, 0)));

        Map<Long, List<Order>> routes = storage.getRoutesWithEmptyOrders();
        storage.fillOrders(routes);

        // The assertion compares keySet order, so the returned map must list routes ascending, 10
        // then 20.
        assertEquals(Arrays.asList(10L, 20L), new ArrayList<>(routes.keySet()));
        // 5 before 4 follows the index, 1 then 2, not the visit time, which would put 4 first.
        assertEquals(Arrays.asList(5L, 4L), ids(routes.get(10L)));
        assertEquals(Arrays.asList(3L), ids(routes.get(20L)));
        // Route 20 holds order 3, the only order with status 1 and also the latest visit time,
        // 300. This test does not separate which of the two decides.
        assertEquals(20L, storage.getActiveRouteId());
    }

    @Test
    public void messagesAreReadBeforeATimeNewestFirst() {
        OrderStorage storage = OrderStorage.getInstance(context);
        storage.insertMessages(Arrays.asList(Message.createMessageFromDb("a", "one", 100, 0, null, null),
                Message.createMessageFromDb("b", "two", 200, 1, null, null),
                Message.createMessageFromDb("c", "three", 300, 0, null, null)));

        // Limit 5 with a cutoff of 300. "c" at exactly 300 is left out, so the bound is strict,
        // and the rest come newest first: b at 200, then a at 100.
        List<Message> before = storage.getMessagesBefore(300, 5);

        assertEquals(2, before.size());
        assertEquals("b", before.get(0).getUuid());
        assertEquals("a", before.get(1).getUuid());
    }

    @Test
    public void orderWithoutParamsIsStoredAndTheOthersStillFillTheirRoute() {
        OrderStorage storage = OrderStorage.getInstance(context);
        Order bare = new Order();
        bare.setId(9);
        // The order without Params has no route. It is stored alongside the others, and route 10
        // must still get orders 1 and 2 in index order.
        storage.replaceOrders(Arrays.asList(bare, order(1, 10, 0, 100, 0), order(2, 10, 1, 200, 0)));

        Map<Long, List<Order>> routes = storage.getRoutesWithEmptyOrders();
        storage.fillOrders(routes);

        assertEquals(Arrays.asList(1L, 2L), ids(routes.get(10L)));
    }

    @Test
    public void messagesReadTwiceMatchInAHashSet() {
        OrderStorage storage = OrderStorage.getInstance(context);
        storage.insertMessages(Arrays.asList(Message.createMessageFromDb("a", "one", 100, 0, null, null)));

        // Two separate reads give separate objects, so the HashSet only matches them if Message's
        // equals and hashCode agree on field values.
        assertTrue(new HashSet<>(storage.getMessagesBefore(300, 5)).containsAll(storage.getMessagesBefore(300, 5)));
    }

    @Test
    public void requestQueuedRightAfterClearingIsKept() {
        OrderStorage storage = OrderStorage.getInstance(context);
        // Twenty rounds of clearing and inserting. Each round requires the queue to be empty right
        // after the clear and non-empty right after the insert, so no insert following a clear is
        // lost.
        for (int i = 0; i < 20; i++) {
            storage.clearRequests();
            assertFalse(storage.hasRequests());
            // The file is never created; only the queued request is checked.
            storage.insertRequest(new UpdateOrderFileRequest(i, new File("photo.jpg")));
            assertTrue(storage.hasRequests());
        }
    }
}
