package com.jalberix.wiatag.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.jalberix.stubs.TrackingServer;
import com.jalberix.wiatag.core.connection.AuthData;
import com.jalberix.wiatag.core.connection.PositionalData;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.location_awareness.LocationsFilter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The running tracker: a fix from the (stand-in) fused provider is filtered, stored, and uploaded
 * by ConnectionService to the tracking-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TrackerServiceTest.App.class)
public class TrackerServiceTest {

    /** Test scaffolding until OrderApp and WiaTagServiceImpl join the build. */
    public static class App extends Application implements AppInterface {
        @Override
        public Class getServiceClass() {
            return Tracker.class;
        }
    }

    public static class Tracker extends WiaTagService {
        static int port;

        @Override
        protected void initDependencies() {
        }

        @Override
        protected AuthData getAuthData() {
            return new AuthData("127.0.0.1", port, "unit-1", "secret", false, false, 0);
        }

        @Override
        protected PositionalData getPositionalData() {
            return new PositionalData(true, true, true, true, null, null, false, false);
        }

        @Override
        protected void initService() {
            serviceMode = 0;
            connectMode = 0;
            locationSource = 0;
            workTimeOverride = 0;
            locationsFilter = new LocationsFilter.Builder().setMaxAccuracy(30).build();
        }

        @Override
        protected boolean hasFailedSendingAttempt() {
            return false;
        }

        @Override
        protected void startTracking() {
        }

        @Override
        protected void stopTracking() {
        }

        @Override
        protected void handleMotion(String motionName) {
        }
    }

    private TrackingServer server;
    private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        TrackerTestSupport.forgetDatabase();
        server = new TrackingServer(0, Collections.singletonMap("unit-1", "secret"));
        Tracker.port = server.getPort();
    }

    @After
    public void tearDown() throws Exception {
        for (ServiceController<? extends Service> controller : running.values()) {
            controller.destroy();
        }
        server.close();
    }

    /**
     * Runs each service the code under test started, as the system would: one instance per class,
     * created again after it stopped itself. Robolectric also lists bindService intents here; the
     * tracker they bind to already runs.
     */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = running.get(type);
            if (type == Tracker.class) {
                continue;
            } else if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
                running.put(type, Robolectric.buildService(type, intent).create().startCommand(0, 1));
            } else {
                controller.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    @Test
    public void fixIsStoredUploadedAndMarkedSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<Tracker> tracker = Robolectric.buildService(Tracker.class).create().startCommand(0, 1);
        running.put(Tracker.class, tracker);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Tracker.class),
                tracker.get().onBind(null));
        TrackerTestSupport.await(() -> {
            runStartedServices();
            return !shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdatePendingIntents().isEmpty();
        });

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(54.6872);
        fix.setLongitude(25.2797);
        fix.setAccuracy(6);
        fix.setTime(1700000000000L);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);

        DatabaseManager db = DatabaseManager.getInstance(app);
        TrackerTestSupport.await(() -> {
            runStartedServices();
            return !server.getMessages().isEmpty() && db.getUnsent(-1).isEmpty();
        });
        assertEquals(1, server.getMessages().size());
        TrackingServer.Message message = server.getMessages().get(0);
        assertEquals("unit-1", message.unitId);
        assertEquals(1700000000, message.id);
        assertEquals(54.6872, message.latitude, 1e-9);
        assertEquals(25.2797, message.longitude, 1e-9);
        assertEquals("gps", message.text);
    }
}
