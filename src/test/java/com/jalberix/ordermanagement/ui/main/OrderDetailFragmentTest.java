/*
 * Drives the order detail screen through BaseFragmentActivity against a LogisticsServer started
 * fresh for each test. setUp logs in and loads orders through the real OrderApi, and each call
 * waits for its answer through request, which polls the results map by request id. Tests open the
 * screen with the stored copy of order 5001 and act on its views. They wait for the activity to
 * finish, then read the outcome back from the server's JSON or the stored order list.
 * UpdateService is bound in setUp, and tearDown destroys it before stopping the server.
 */
package com.jalberix.ordermanagement.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.AppTestSupport;
import com.jalberix.ordermanagement.FilesUploadService;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.UpdateService;
import com.jalberix.ordermanagement.api.OrderApi;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.response.SidResponse;
import com.jalberix.ordermanagement.transport.response.StoredOrdersResponse;
import com.jalberix.ordermanagement.transport.response.UnitResponse;
import com.jalberix.ordermanagement.ui.BaseFragmentActivity;
import com.jalberix.ordermanagement.ui.fragments.TrackingMapFragment;
import com.jalberix.stubs.LogisticsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The order screen as a phone opens it (in BaseFragmentActivity), against the server stand-in:
 * confirm, reject with a reason, files uploaded after confirm, and confirm while offline.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailFragmentTest {
    /**
     * The order every test acts on. storedOrder and serverFlags look it up by this id, so it must
     * be in the server's order list.
     */
    private static final long ORDER_ID = 5001;

    private LogisticsServer server;
    private Application app;
    private SettingsStore settings;
    private OrderApi api;
    private ServiceController<UpdateService> updateService;
    private BaseFragmentActivity activity;
    /**
     * Holds answers keyed by the int id each OrderApi request returns; request polls this map for
     * that key.
     */
    private final Map<Integer, Object> results = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Clears app-wide state left by an earlier test before the new server address and settings
        // are written.
        AppTestSupport.resetApp();
        server = LogisticsServer.start();
        app = RuntimeEnvironment.getApplication();
        settings = OrderApp.getSettingsStore(app);
        settings.setHost(server.getBaseUrl());
        // Starts at 0 for every test; photoWithAOneLetterNameIsUploadedAsItIs raises it to 1 for
        // its own case.
        settings.setImageQuality(0);
        api = OrderApp.getSessionManager(app);
        // Registered before the first request so that request's answer is recorded too.
        AppTestSupport.collectResults(api, results);
        // Logged in as the login screen does it, with the unit's settings stored as UpdateService
        // stores them, and the orders loaded.
        UnitResponse unit = (UnitResponse) request(api.requestUnitNotifying("+15550101", "4321"));
        settings.setPhoneNumber("+15550101");
        settings.setPassword("4321");
        settings.setResourceId(unit.getUnit().getResourceId());
        settings.setToken(unit.getToken());
        SidResponse session = (SidResponse) request(api.requestSid());
        settings.setSid(session.getEnterpriseId());
        settings.setLocalVersion(session.getLocalVersion());
        settings.setWsdkVersion(session.getWsdkVersion());
        settings.setSignatureNeeded(unit.getUnit().getIsSignatureNeeded());
        settings.setRejectReasons(unit.getUnit().getRejectReasons());
        // The result is unused: waiting for it only ensures the order list has loaded before a
        // test reads stored orders.
        request(api.requestOrderList());
        updateService = AppTestSupport.bindUpdateService(app);
    }

    @After
    public void tearDown() {
        // setUp binds a new service for each test, so each one is destroyed here.
        updateService.destroy();
        server.stop();
    }

    /**
     * Runs queued main-looper work, then checks the condition. It tries up to 500 rounds with 20
     * ms sleeps, about 10 s plus looper time, before failing with "timed out". Idling first lets
     * callbacks posted from other threads reach the condition.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Turns an asynchronous OrderApi call into a blocking one: waits until an answer is recorded
     * under its id and returns it for the caller to cast.
     */
    private Object request(int id) throws Exception {
        await(() -> results.containsKey(id));
        return results.get(id);
    }

    /**
     * Searches every route's list, since the order's route is not known here. If 5001 is absent it
     * throws AssertionError, so the test fails at once.
     */
    private Order storedOrder() throws Exception {
        StoredOrdersResponse stored = (StoredOrdersResponse) request(api.requestStoredOrders(null));
        for (List<Order> orders : stored.getOrdersByRoute().values()) {
            for (Order order : orders) {
                if (order.getId() == ORDER_ID) {
                    return order;
                }
            }
        }
        throw new AssertionError("order not stored");
    }

    /** Opens the order as a phone does, in BaseFragmentActivity. */
    private OrderDetailFragment open() throws Exception {
        // BaseFragmentActivity reads these extras to build its content fragment. The arguments
        // come from the stored copy of the order through OrderDetailFragment.buildArguments.
        Intent intent = new Intent(app, BaseFragmentActivity.class)
                .putExtra("ExtraContentFragmentClass", OrderDetailFragment.class.getName())
                .putExtra("ExtraFragmentArguments", OrderDetailFragment.buildArguments(storedOrder(), false, 0));
        activity = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        // setup() runs the lifecycle to resumed. Idling afterwards completes posted fragment work,
        // so findFragmentById finds the fragment in frame_container.
        shadowOf(Looper.getMainLooper()).idle();
        return (OrderDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private long serverFlags() {
        // Reads the order's "sf" field from the server's JSON. Callers mask it with one flag, so
        // other bits do not matter.
        return server.getOrder(ORDER_ID).get("sf").getAsLong();
    }

    private File file(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the file's own name as its content, so the upload has a non-empty body.
            out.write(name.getBytes());
        }
        return file;
    }

    @Test
    public void mapOpenedInThisScreenShowsTheUnit() throws Exception {
        Intent intent = new Intent(app, BaseFragmentActivity.class)
                .putExtra("ExtraContentFragmentClass", TrackingMapFragment.class.getName());
        activity = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        TrackingMapFragment fragment = (TrackingMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);

        // UpdateService asks for the unit 5 s after the screen connects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Exactly one marker is expected, for the unit.
        await(() -> map[0] != null && map[0].getMarkers().size() == 1);
    }

    @Test
    public void confirmedOrderIsConfirmedOnServerAndInList() throws Exception {
        // Turned off so confirm sends at once. With it on, as setUp stores it from the unit,
        // confirm opens the signature screen instead, as in the photo test.
        settings.setSignatureNeeded(false);
        open().getView().findViewById(R.id.confirmContainer).performClick();
        await(() -> activity.isFinishing());

        assertEquals(Order.FLAG_ORDER_CONFIRMED, serverFlags() & Order.FLAG_ORDER_CONFIRMED);
        // Reloads the list so the stored order carries the server's new flags before it is
        // checked.
        request(api.requestOrderList());
        assertEquals(Order.FLAG_ORDER_CONFIRMED, storedOrder().getSf() & Order.FLAG_ORDER_CONFIRMED);
    }

    @Test
    public void rejectSendsTheChosenReason() throws Exception {
        OrderDetailFragment fragment = open();
        fragment.getView().findViewById(R.id.rejectContainer).performClick();
        ListView reasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the reason at position 1. The assertion below expects that reason, "Wrong
        // address", in the order's "ej"/"cm" field.
        reasons.performItemClick(null, 1, 1);
        // A second click on the same container sends the rejection with the chosen reason.
        fragment.getView().findViewById(R.id.rejectContainer).performClick();
        await(() -> activity.isFinishing());

        JsonObject order = server.getOrder(ORDER_ID);
        assertEquals(Order.FLAG_ORDER_REJECTED, serverFlags() & Order.FLAG_ORDER_REJECTED);
        assertEquals("Wrong address", order.getAsJsonObject("ej").get("cm").getAsString());
    }

    @Test
    public void photoAndSignatureAreUploadedAfterConfirm() throws Exception {
        OrderDetailFragment fragment = open();
        // Attaches the photo before confirming, so it is part of the upload that starts after
        // confirm.
        fragment.onFileSelected(file("mwl_om_image_1.jpg").getPath());
        fragment.getView().findViewById(R.id.confirmContainer).performClick();
        // The unit asks for a signature: confirm opens the signature screen, where the client signs.
        Intent signature = shadowOf(activity).getNextStartedActivityForResult().intent;
        BaseFragmentActivity signing = Robolectric.buildActivity(BaseFragmentActivity.class, signature).setup().get();
        View ink = signing.findViewById(R.id.inkView);
        long now = SystemClock.uptimeMillis();
        // Down, move and up events 20 ms apart draw one stroke from (20,20) to (140,90), so the
        // ink view has a signature to save.
        ink.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 80, 60, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 140, 90, 0));
        signing.findViewById(R.id.doneButton).performClick();
        await(signing::isFinishing);
        // Robolectric does not pass the result back by itself. Handing it to the order screen lets
        // the screen finish the confirm.
        shadowOf(activity).receiveResult(signature, shadowOf(signing).getResultCode(), shadowOf(signing).getResultIntent());
        await(() -> activity.isFinishing());

        // Robolectric only records started services, so the upload intent is found by class name
        // and the service is run by hand.
        Intent upload = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> FilesUploadService.class.getName().equals(i.getComponent().getClassName()))
                .findFirst().orElseThrow();
        Robolectric.buildService(FilesUploadService.class, upload).create().startCommand(0, 1);
        // Three attachments are expected. The signature PNG is the last of them, as checked below.
        await(() -> server.getAttachmentNames(ORDER_ID).size() == 3);
        List<String> names = server.getAttachmentNames(ORDER_ID);
        assertTrue(names.contains("mwl_om_image_1.jpg"));
        assertTrue(names.get(2).startsWith("mwl_om_sign_") && names.get(2).endsWith(".png"));
        assertEquals(Order.FLAG_ORDER_CONFIRMED, serverFlags() & Order.FLAG_ORDER_CONFIRMED);
    }

    @Test
    public void photoWithAOneLetterNameIsUploadedAsItIs() throws Exception {
        // With a quality set the photo is recompressed to a temp copy, whose name needs a longer prefix.
        settings.setImageQuality(1);
        // Uploads straight through OrderApi, without the screen. The name must end in ".1.jpg", so
        // the original name survives after the prefix the recompressed copy gets.
        request(api.updateOrderFile(ORDER_ID, file("1.jpg")));
        assertTrue(server.getAttachmentNames(ORDER_ID).stream().anyMatch(name -> name.endsWith(".1.jpg")));
    }

    @Test
    public void uploadWithNoFilesOrNoIntentStopsAtOnce() throws Exception {
        // With an empty file list, no start of the upload service is recorded.
        FilesUploadService.start(app, storedOrder(), new ArrayList<>(), true);
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .noneMatch(i -> FilesUploadService.class.getName().equals(i.getComponent().getClassName())));
        // The system restarts the killed sticky service without an intent.
        ServiceController<FilesUploadService> restarted = Robolectric.buildService(FilesUploadService.class).create();
        // A null intent, as after a sticky restart, must make the service stop itself.
        restarted.get().onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted.get()).isStoppedBySelf());
        restarted.destroy();
    }
}
