/*
 * Runs the tracker's Android services under Robolectric as the system would and checks what
 * reaches a TrackingServer on a local port. setUp writes the tracker host, port and unit
 * credentials into SettingsStore. runUntil then starts each service the app asks for, wires its
 * binder for bindService and re-delivers later start intents, looping until a test's condition
 * holds. Other tests call single parts directly: the location database upgrade, LocationEntity
 * parceling, the location alarm receiver and the motion services. Every service that runUntil or
 * the motion test builds goes into running, so tearDown can destroy it before the server closes.
 */
package com.jalberix.wiatag.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.jalberix.ordermanagement.AppTestSupport;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.tracker.WiaTagServiceImpl;
import com.jalberix.stubs.TrackingServer;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.location_awareness.LocationServicesReceiver;
import com.jalberix.wiatag.core.model.LocationEntity;
import com.jalberix.wiatag.core.motion_recognition.MotionReceiver;
import com.jalberix.wiatag.core.motion_recognition.MotionService;
import com.jalberix.wiatag.core.motion_recognition.services.SignificantSensorService;
import com.jalberix.wiatag.core.util.ParcelableUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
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
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The tracker as the side menu starts it: WiaTagServiceImpl with its settings from SettingsStore,
 * pointed at the tracking-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerServiceTest {
    private TrackingServer server;
    private Application app;
    /**
     * Holds one controller per service class, as the system keeps one instance of each; tearDown
     * destroys every entry.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        // Created with port 0, and the actual port is read back through getPort below. The
        // credential map accepts unit-1 with secret, so the wrong-password test changes only the
        // password.
        server = new TrackingServer(0, Collections.singletonMap("unit-1", "secret"));
        SettingsStore settings = OrderApp.getSettingsStore(app);
        // Loopback address, since the server runs in this process.
        settings.setWiatagHost("127.0.0.1");
        settings.setWiatagPort(server.getPort());
        settings.setUnitId("unit-1");
        settings.setUnitPassword("secret");
    }

    @After
    public void tearDown() throws Exception {
        for (ServiceController<? extends Service> controller : running.values()) {
            controller.destroy();
        }
        server.close();
    }

    /**
     * Runs the services the app started, as the system would (one instance per class, created
     * again after it stopped itself, its binder answering bindService), until done.
     */
    private void runUntil(Callable<Boolean> done) throws Exception {
        TrackerTestSupport.await(() -> {
            Intent intent;
            // Drains every start intent recorded since the last pass before checking done, so
            // services started by other services also run.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> controller = running.get(type);
                // A service that stopped itself is rebuilt, as the system creates a new instance
                // on its next start.
                if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
                    controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
                    running.put(type, controller);
                    // Without this, bindService from the app would get no binder. The service's
                    // own onBind answer is returned for its class's intent.
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                            new Intent(app, type), intent.getComponent(), controller.get().onBind(intent));
                } else if (type != WiaTagServiceImpl.class) { // Robolectric lists bindService intents too
                    controller.withIntent(intent).startCommand(0, 1);
                }
            }
            return done.call();
        });
    }

    /** Starts the tracker as the side menu does and hands it one GPS fix. */
    private void startTrackingWithFix() throws Exception {
        WiaTagServiceImpl.startTracking(app);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        // Waits until the tracker has registered a PendingIntent for location updates; a fix
        // simulated earlier would reach no one.
        runUntil(() -> !locations.getLocationUpdatePendingIntents().isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(54.6872);
        fix.setLongitude(25.2797);
        fix.setAccuracy(6);
        // The time is 1700000000000 ms; the server message id is expected in seconds, 1700000000.
        fix.setTime(1700000000000L);
        locations.simulateLocation(fix);
    }

    @Test
    public void fixIsStoredUploadedAndMarkedSent() throws Exception {
        startTrackingWithFix();
        DatabaseManager db = DatabaseManager.getInstance(app);
        // getUnsent(-1) being empty means the fix was marked sent after the upload, not just
        // uploaded.
        runUntil(() -> !server.getMessages().isEmpty() && db.getUnsent(-1).isEmpty());
        assertEquals(1, server.getMessages().size());
        TrackingServer.Message message = server.getMessages().get(0);
        assertEquals("unit-1", message.unitId);
        assertEquals(1700000000, message.id);
        assertEquals(54.6872, message.latitude, 1e-9);
        assertEquals(25.2797, message.longitude, 1e-9);
        // Expects the fix's provider name, "gps".
        assertEquals("gps", message.text);
    }

    @Test
    public void wrongPasswordIsReportedAsCredentialsError() throws Exception {
        OrderApp.getSettingsStore(app).setUnitPassword("wrong");
        startTrackingWithFix();

        // Waits for a broadcast carrying bg_credentials_error, since the server's refusal arrives
        // asynchronously.
        runUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.hasExtra("bg_credentials_error")));
        Intent error = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.hasExtra("bg_credentials_error")).findFirst().get();
        assertEquals("com.jalberix.wiatag.BG_ERROR", error.getAction());
        assertEquals(2, error.getIntExtra("bg_credentials_error", -1));
    }

    @Test
    public void locationsFromVersion5Or6AreUpgradedAndOpen() throws Exception {
        for (int version : new int[]{5, 6}) {
            AppTestSupport.resetApp();
            // Deleting first makes each round start from the old schema just written, not from the
            // previous round's upgraded file.
            app.deleteDatabase("wiatag.db");
            File file = app.getDatabasePath("wiatag.db");
            file.getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            old.execSQL("CREATE TABLE locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, provider TEXT, lbs BLOB,"
                    + " time INTEGER, device_time INTEGER, lat REAL, lon REAL, altitude REAL, speed REAL, bearing REAL,"
                    + " accuracy REAL, flags INTEGER" + (version == 6 ? ", params_json TEXT)" : ")"));
            // Setting the old version makes DatabaseManager upgrade the file when it opens it.
            old.setVersion(version);
            old.close();

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(54.6872);
            fix.setLongitude(25.2797);
            DatabaseManager db = DatabaseManager.getInstance(app);
            // Saving and reading back checks that the upgraded table keeps the file path and the
            // trailing mock status of 1, which the assertions expect back.
            db.save(new LocationEntity(0, fix, 1700000000000L, 0, null, "{}", 80, new File("/photo.jpg"), "{}", 1));
            LocationEntity stored = db.getAll().get(0);
            assertEquals("/photo.jpg", stored.getFile().getPath());
            assertEquals(1, stored.getMockStatus());
        }
    }

    @Test
    public void locationEntityKeepsExtraParamsAndMockStatusThroughParcel() {
        LocationEntity entity = new LocationEntity(3, null, 1700000000000L, 2, null, "{}", 80, null, "{\"state\":\"on\"}", 1);
        // Round trip through a Parcel with LocationEntity.CREATOR; the extra params JSON and the
        // mock status must survive it.
        LocationEntity copy = ParcelableUtil.unmarshall(ParcelableUtil.marshall(entity), LocationEntity.CREATOR);
        assertEquals("{\"state\":\"on\"}", copy.getExtraParams());
        assertEquals(1, copy.getMockStatus());
    }

    @Test
    public void periodicLocationAlarmIsCancelledByAnotherReceiver() {
        new LocationServicesReceiver().onReceive(app, new Intent("action_start")
                .putExtra("key_service_mode", 1).putExtra("key_location_source", 1));
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // A new receiver instance cancels the alarm, so cancelling must not depend on state kept
        // by the instance that scheduled it.
        new LocationServicesReceiver().stopSchedule(app);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void motionServiceStartedTwiceRelaysEachDetectorEventOnce() {
        Intent start = new Intent(app, MotionService.class).putExtra("key_motion_detectors", 0).putExtra("key_motion_timeout", 1);
        // Start ids 1 and 2 deliver the same intent twice; a second registration would relay each
        // event twice.
        running.put(MotionService.class, Robolectric.buildService(MotionService.class, start).create().startCommand(0, 1).startCommand(0, 2));
        app.sendBroadcast(new Intent("action_sensor_recognition"));
        // Idling delivers the broadcast and the relay it triggers, so the count below is final.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "action_motion_occurred".equals(i.getAction())).count());
    }

    @Test
    public void significantMotionBitAloneStartsSensorService() {
        // A detector mask of 16 with no other bit set must still start SignificantSensorService as
        // the first started service.
        new MotionReceiver().startEventMotionServices(app, new Intent().putExtra("key_motion_detectors", 16));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(SignificantSensorService.class.getName(), started.getComponent().getClassName());
    }
}
