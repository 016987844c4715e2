package com.jalberix.wiatag.core.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.jalberix.ordermanagement.AppTestSupport;
import com.jalberix.stubs.TrackingServer;
import com.jalberix.wiatag.core.TrackerTestSupport;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.model.LocationEntity;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlackBoxUnloaderTest {
    private TrackingServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        server = new TrackingServer(0, Collections.singletonMap("old-unit", "old-pass"));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void startUnloaderFlushesStoredFixesUnderGivenCredentials() throws Exception {
        Location fix = new Location("network");
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        fix.setTime(1700000100000L);
        DatabaseManager db = DatabaseManager.getInstance(app);
        db.save(new LocationEntity(fix, System.currentTimeMillis(), 77, null, null, -1, 0, null));

        AtomicInteger succeeded = new AtomicInteger();
        PacketSender.startUnloader(app, new AuthData("127.0.0.1", server.getPort(), "old-unit", "old-pass", false, false, 0),
                new PositionalData(true, true, true, true, null, null, false, false), new PacketSenderHandler() {
            @Override
            protected void onSuccess() {
                succeeded.incrementAndGet();
            }
        });

        TrackerTestSupport.await(() -> succeeded.get() == 1);
        assertTrue(db.getUnsent(-1).isEmpty());
        TrackingServer.Message message = server.getMessages().get(0);
        assertEquals("old-unit", message.unitId);
        assertEquals(1700000100, message.id);
        assertEquals(40.4168, message.latitude, 1e-9);
        assertEquals(77, (int) message.code);
    }
}
