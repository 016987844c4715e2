package com.jalberix.ordermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonParser;
import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.api.OrderApi;
import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.fcm.MessagingService;
import com.jalberix.ordermanagement.model.Message;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.request.OrderListRequest;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.response.OrderListResponse;
import com.jalberix.ordermanagement.transport.response.OrderListResponseNewApi;
import com.jalberix.ordermanagement.transport.task.RequestCallback;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.ui.chat.ChatFragment;
import com.jalberix.ordermanagement.ui.main.HomeActivity;
import com.jalberix.stubs.LogisticsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Work done offline replayed by SyncService when the connection returns, and push messages,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private static final String PHONE = "+15550101";
    private static final String PASSWORD = "4321";
    private static final String TOKEN = "a7f3c2d94e1b4f0c9d2e7a6b5c4d3e2f";

    private LogisticsServer server;
    private Application app;
    private SettingsStore settings;
    private OrderApi api;
    private ServiceController<UpdateService> updateService;
    private ActivityController<HomeActivity> home;
    private final Map<Integer, Object> results = new HashMap<>();
    /**
     * Set once an OrderListRequest succeeds. reconnect clears it and then waits for it, as
     * evidence that orders were refreshed after the sync.
     */
    private boolean ordersRefreshed;
    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onSuccess(RequestTask task, int taskId, Object result) {
            results.put(taskId, result);
            // The |= keeps the flag set once any order list has arrived, whatever requests finish
            // after it.
            ordersRefreshed |= task.getClass() == OrderListRequest.class;
        }

        @Override
        public void onError(RequestTask task, int taskId, ErrorWithReason error) {
            results.put(taskId, error);
        }

        @Override
        public void onCancelled(RequestTask task, int taskId) {
        }
    };

    @Before
    public void setUp() throws Exception {
        // Runs before anything reads OrderApp, so getSettingsStore below builds a fresh store for
        // this test.
        AppTestSupport.resetApp();
        server = LogisticsServer.start();
        app = RuntimeEnvironment.getApplication();
        settings = OrderApp.getSettingsStore(app);
        settings.setOfflineMode(false);
        settings.setHost(server.getBaseUrl());
        settings.setPhoneNumber(PHONE);
        settings.setPassword(PASSWORD);
        settings.setToken(TOKEN);
        settings.setSid("");
        // This resource id is also the itemId that dispatcherConfirms sends, so both sides refer
        // to the same resource.
        settings.setResourceId(700);
        OrderApp.resetWebClient();
        updateService = AppTestSupport.bindUpdateService(app);
        // The app's request manager is a process-wide singleton, kept between tests.
        api = OrderApp.getSessionManager(app);
        // Removed again in tearDown; otherwise a later test's requests would also be reported into
        // this test's map.
        api.addCallback(callback);
    }

    @After
    public void tearDown() {
        api.removeCallback(callback);
        if (home != null) {
            // Only the notification test builds an activity, so the others leave home null.
            home.destroy();
        }
        updateService.destroy();
        server.stop();
    }

    @Test
    public void orderConfirmedAndMessageSentOfflineReachServerWhenConnectionReturns() throws Exception {
        confirmOffline(5001, "Left at the back door");
        await(api.sendMessage(Message.createLocalTextMessage("Stuck in traffic", System.currentTimeMillis() / 1000)));
        // Before reconnecting, bit 512 of the order's sf field on the server must still be clear,
        // because the confirmation exists only on the device.
        assertEquals(0, server.getOrder(5001).get("sf").getAsLong() & 512);

        reconnect();
        // After the sync the same bit is set and the offline comment sits at ej.cm; for example,
        // an sf of 0 before and 512 after passes both checks.
        assertEquals(512, server.getOrder(5001).get("sf").getAsLong() & 512);
        assertEquals("Left at the back door", server.getOrder(5001).getAsJsonObject("ej").get("cm").getAsString());
        // The read window runs from time 0 to ten minutes past now, and the last message returned
        // must be the one sent offline.
        List<Message> onServer = OrderApp.getWebClient(app).readMessages(PHONE, PASSWORD, 0,
                System.currentTimeMillis() / 1000 + 600, settings.getSid()).getMessages();
        assertEquals("Stuck in traffic", onServer.get(onServer.size() - 1).getParams().getText());
    }

    @Test
    public void orderConfirmedOnServerMeanwhileDropsQueuedChange() throws Exception {
        confirmOffline(5001, "Left at the back door");
        // The dispatcher confirms the same order on the server before the device reconnects, so
        // the queued confirmation meets an order that has already changed.
        dispatcherConfirms(5001, "Confirmed by phone");

        reconnect();
        // Rather than overwriting, the app shows the route-changed toast, and the server keeps the
        // dispatcher's comment.
        assertEquals(app.getString(R.string.route_already_changed_on_sever), ShadowToast.getTextOfLatestToast());
        assertEquals("Confirmed by phone", server.getOrder(5001).getAsJsonObject("ej").get("cm").getAsString());
    }

    @Test
    public void changesMadeOfflineStayQueuedWhileServerCannotBeReached() throws Exception {
        confirmOffline(5001, "Left at the back door");
        await(api.sendMessage(Message.createLocalTextMessage("Stuck in traffic", System.currentTimeMillis() / 1000)));
        server.stop();
        AppTestSupport.setConnected(app, true);

        // Both batch calls must come back as ErrorWithReason, not as a success result.
        assertTrue(await(api.updateOrderBatch()) instanceof ErrorWithReason);
        assertTrue(await(api.sendMessageBatch()) instanceof ErrorWithReason);
        // The connectivity broadcast queued a SyncService start. The service is built from that
        // intent and runs until it stops itself.
        ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> shadowOf(sync.get()).isStoppedBySelf());
        sync.destroy();
        OrderStorage storage = OrderStorage.getInstance(app);
        // After the failed attempts nothing was dropped: one order update, one message request and
        // the one offline message are still stored.
        assertEquals(1, storage.getUpdateOrderRequests().size());
        assertEquals(1, storage.getSendMessageRequests().size());
        assertEquals(1, storage.getOfflineMessages().size());
    }

    @Test
    public void serviceRestartedWithoutIntentStillSyncs() throws Exception {
        confirmOffline(5001, "Left at the back door");
        AppTestSupport.setConnected(app, true);
        // The system restarts the killed sticky service without an intent.
        ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class).create();
        // onStartCommand is called directly because the controller's startCommand would pass the
        // service an intent, while this restart path must receive null.
        sync.get().onStartCommand(null, 0, 1);
        waitFor(() -> shadowOf(sync.get()).isStoppedBySelf());
        sync.destroy();
        // The bit set on the server shows that the queue was still sent.
        assertEquals(512, server.getOrder(5001).get("sf").getAsLong() & 512);
    }

    @Test
    public void newMessagePushMarksChatAndItsNotificationOpensChat() {
        // Cleared first, so the assertion below shows that the push itself set the flag.
        settings.setHasNewChatMessages(false);
        // The intent has the shape FirebaseMessagingService reads: the data key p holds JSON, and
        // the gcm.notification.body extra becomes the notification's body.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("p", "{\"nid\": \"n-17\"}")
                .putExtra("gcm.notification.body", "Call the office");
        Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1);
        assertTrue(settings.getHasNewChatMessages());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Call the office", shadowOf(notification).getContentText());
        // HomeActivity is created from the intent saved in the notification's PendingIntent.
        // create() alone must make it start another activity whose ExtraContentFragmentClass extra
        // names ChatFragment.
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatFragment.class.getName(), opened.getStringExtra("ExtraContentFragmentClass"));
    }

    /** Orders come from the server; then the connection drops and the order is confirmed offline. */
    private void confirmOffline(long orderId, String comment) throws Exception {
        Object list = await(api.requestOrderList());
        List<Order> orders = list instanceof OrderListResponse
                ? ((OrderListResponse) list).getOrders() : ((OrderListResponseNewApi) list).getOrders();
        // Dropping the network must switch the app to offline mode and post the notification with
        // id 94 before the order is confirmed.
        AppTestSupport.setConnected(app, false);
        assertTrue(settings.isOfflineMode());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(94));
        for (Order order : orders) {
            // Only the order with the given id is confirmed. If no order has that id, nothing is
            // queued and the later assertions fail.
            if (order.getId() == orderId) {
                await(api.confirmOrder(order, comment, null));
            }
        }
    }

    /**
     * The connection returns: the receiver starts SyncService, which runs until it has emptied the
     * queue, asked UpdateService for the orders and stopped itself.
     */
    private void reconnect() throws Exception {
        // Cleared before reconnecting, so an order list received earlier in the test cannot
        // satisfy the wait.
        ordersRefreshed = false;
        AppTestSupport.setConnected(app, true);
        // The connectivity receiver must have asked to start SyncService. The service is then
        // built from that same intent, because Robolectric does not start services by itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        // All three must hold: the service stopped itself, storage has no requests left, and an
        // order list arrived after reconnecting.
        waitFor(() -> shadowOf(sync.get()).isStoppedBySelf() && !OrderStorage.getInstance(app).hasRequests()
                && ordersRefreshed);
        sync.destroy();
    }

    /** The dispatcher confirms the order through the server's own API, with a comment of their own. */
    private void dispatcherConfirms(long orderId, String comment) throws Exception {
        // Logs in with the token and takes eid from the reply as the session id for the next call.
        String sid = JsonParser.parseString(call("token/login", "{\"token\": \"" + TOKEN + "\"}", ""))
                .getAsJsonObject().get("eid").getAsString();
        // The comment is placed into the JSON text unescaped, so it must contain no quote or
        // backslash. itemId 700 matches the resource id set in setUp.
        call("order/update", "{\"callMode\": \"confirm\", \"itemId\": 700, \"id\": " + orderId
                + ", \"ej\": {\"cm\": \"" + comment + "\"}}", "&sid=" + sid);
    }

    private String call(String svc, String params, String sid) throws Exception {
        // params is URL-encoded, but sid is appended as given, so callers pass either an empty
        // string or a ready-made &sid= suffix.
        URL url = new URL(server.getBaseUrl() + "wialon/ajax.html?svc=" + svc + "&params="
                + URLEncoder.encode(params, StandardCharsets.UTF_8) + sid);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Request methods return an id at once, and the callback later stores the result or
     * ErrorWithReason under it. A request that ends cancelled adds nothing, so waiting for it
     * times out.
     */
    private Object await(int id) throws InterruptedException {
        waitFor(() -> results.containsKey(id));
        return results.get(id);
    }

    /** Runs the main looper while requests run on their threads, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds of wall-clock time.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Each pass advances the looper's clock by 16 ms and runs whatever is due, then sleeps
            // 5 ms so worker threads can deliver their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
        // The condition is checked once more here, so a request that finishes right at the
        // deadline still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
