package com.jalberix.wiatag.core.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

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
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlackBoxUnloaderTest {
    private TrackingServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TrackerTestSupport.forgetDatabase();
        app = RuntimeEnvironment.getApplication();
        server = new TrackingServer(0, Collections.singletonMap("old-unit", "old-pass"));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private AuthData auth(String unitId, String password) {
        return new AuthData("127.0.0.1", server.getPort(), unitId, password, false, false, 0);
    }

    private PositionalData positional() {
        return new PositionalData(true, true, true, true, null, null, false, false);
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
        PacketSender.startUnloader(app, auth("old-unit", "old-pass"), positional(), new PacketSenderHandler() {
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

    @Test
    public void wrongPasswordIsReportedAsCredentialsError() throws Exception {
        AtomicInteger failure = new AtomicInteger();
        new BlackBoxUnloader(app, auth("old-unit", "wrong"), positional(), false, true, new PacketSenderHandler() {
            @Override
            protected void onFailure(byte errorType) {
                failure.set(errorType);
            }
        });

        TrackerTestSupport.await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> intent.hasExtra("bg_credentials_error")));
        assertEquals(6, failure.get());
        Intent error = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> intent.hasExtra("bg_credentials_error")).findFirst().get();
        assertEquals("com.jalberix.wiatag.BG_ERROR", error.getAction());
        assertEquals(2, error.getIntExtra("bg_credentials_error", -1));
    }
}
