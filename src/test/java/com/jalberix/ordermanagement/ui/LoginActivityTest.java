/*
 * Drives LoginActivity through Robolectric against a LogisticsServer started and stopped for each
 * test, with settings pointed at it. submit fills the phone and password fields and clicks start.
 * await polls a condition up to 200 times, sleeping 50 ms and idling the main looper each time, so
 * replies posted there are handled. The tests follow the tutorial into a login that opens
 * HomeActivity with the session saved, and the previous unit's stored fixes reaching a
 * TrackingServer before login goes on. They also cover the error toasts, a reply without a token,
 * the toast's context, and app start when the image cache folder cannot be made.
 */
package com.jalberix.ordermanagement.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalberix.intro.IntroView;
import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.AppTestSupport;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.transport.request.UnitRequest;
import com.jalberix.ordermanagement.transport.response.UnitResponse;
import com.jalberix.ordermanagement.ui.main.HomeActivity;
import com.jalberix.ordermanagement.util.FileUtils;
import com.jalberix.stubs.LogisticsServer;
import com.jalberix.stubs.TrackingServer;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.model.LocationEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LogisticsServer server;
    private SettingsStore settings;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        server = LogisticsServer.start();
        settings = OrderApp.getSettingsStore(RuntimeEnvironment.getApplication());
        settings.setHost(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void submit(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.phoneNumber)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // The click starts the same path as a real submit, including the field checks.
        activity.findViewById(R.id.startButton).performClick();
    }

    /**
     * Never fails by itself on timeout; the assertions after each call catch a condition that
     * never came true.
     */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tutorialThenLoginOpensHomeWithSession() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // A freshly reset app has not shown the tutorial, so the login form starts hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.loginContainer).getVisibility());
        // the intro's skip text finishes the tutorial
        ((IntroView) activity.findViewById(R.id.introView)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginContainer).getVisibility());
        // Finishing the tutorial is saved, so later launches can skip it.
        assertTrue(settings.isTutorialWasShown());

        submit(activity, "+15550101", "4321");
        // Login is done once the activity records the start of another activity.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(TextUtils.isEmpty(settings.getSid()));
        assertEquals("a7f3c2d94e1b4f0c9d2e7a6b5c4d3e2f", settings.getToken());
        assertEquals("356938035643809", settings.getUnitId());
        // The login screen finishes itself after handing over to the home screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previousUnitsUnsentFixesAreFlushedThenLoginGoesOn() throws Exception {
        // Skips the tutorial so the form is usable at once.
        settings.setTutorialWasShown(true);
        // The previous unit's id and password, the only pair the tracker below accepts.
        settings.setUnitId("old-unit");
        settings.setUnitPassword("old-pass");
        Location fix = new Location("network");
        fix.setTime(1700000100000L);
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication())
                .save(new LocationEntity(fix, System.currentTimeMillis(), 77, null, null, -1, 0, null));
        // Port 0 gives a free port. Try-with-resources closes the tracker even when an assertion
        // fails.
        try (TrackingServer tracker = new TrackingServer(0, Collections.singletonMap("old-unit", "old-pass"))) {
            // Points the app's fix upload at this tracker.
            settings.setWiatagPort(tracker.getPort());
            LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
            submit(activity, "+15550101", "4321");
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);

            // The saved fix reached the tracker under the old unit id, and only afterwards do
            // settings hold the new unit. So the flush uses the old credentials before login
            // replaces them.
            assertEquals("old-unit", tracker.getMessages().get(0).unitId);
            assertEquals("356938035643809", settings.getUnitId());
            assertFalse(TextUtils.isEmpty(settings.getSid()));
        }
    }

    @Test
    public void wrongPasswordShowsCredentialsMessage() throws Exception {
        settings.setTutorialWasShown(true);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        submit(activity, "+15550101", "0000");
        // The button turning enabled again marks the end of the failed attempt.
        await(() -> activity.findViewById(R.id.startButton).isEnabled());

        assertEquals(activity.getString(R.string.error_invalid_credentials), ShadowToast.getTextOfLatestToast());
        // A refused login leaves no token behind.
        assertTrue(TextUtils.isEmpty(settings.getToken()));
    }

    @Test
    public void unitReplyWithoutTokenLetsTheDriverTryAgain() {
        settings.setTutorialWasShown(true);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        submit(activity, "+15550101", "4321");
        // A unit reply with driver and unit objects but no token field, handed straight to
        // onSuccess without going through the server.
        String reply = "{\"drv\":{\"id\":11,\"rid\":700,\"nm\":\"Ann Moss\"},"
                + "\"un\":{\"id\":101,\"nm\":\"Van 7\",\"uid\":\"356938035643809\",\"unitPassword\":\"trk101\"}}";
        activity.onSuccess(new UnitRequest("+15550101", "4321", true), 0, new UnitResponse(reply, 0));

        // The start button is enabled again, so another attempt can be made.
        assertTrue(activity.findViewById(R.id.startButton).isEnabled());
    }

    @Test
    public void emptyPhoneShowsItsMessage() {
        settings.setTutorialWasShown(true);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        submit(activity, "", "4321");

        // The empty phone is caught before any reply, and the button stays usable.
        assertEquals(activity.getString(R.string.error_empty_phone_number), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.startButton).isEnabled());
    }

    @Test
    public void nextMessageShowsInAToastThatHoldsNoActivity() {
        settings.setTutorialWasShown(true);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        submit(activity, "", "4321");
        // the keyboard's action on the password field submits again
        ((EditText) activity.findViewById(R.id.password)).onEditorAction(0);

        // The second submit, from the editor action, shows a second toast. The latest must still
        // be showing and hold the application context, read by reflection from mContext, not the
        // activity.
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(shadowOf(toast).isCancelled());
        assertSame(activity.getApplicationContext(), ReflectionHelpers.getField(toast, "mContext"));
    }

    @Test
    public void appStartsWhenTheImageCacheFolderCannotBeMade() throws Exception {
        OrderApp app = (OrderApp) RuntimeEnvironment.getApplication();
        // Emptied, then deleted, so a plain file of the same name can take the folder's place.
        File cacheDir = FileUtils.getCacheDirectory(app, "wl_images");
        for (File file : cacheDir.listFiles()) {
            file.delete();
        }
        cacheDir.delete();
        // A plain file where the folder should be.
        new FileOutputStream(cacheDir).close();
        try {
            // onCreate runs again on the already created app. It must not throw and must still
            // leave ImageLoader initialised.
            app.onCreate();
            assertTrue(ImageLoader.getInstance().isInited());
        } finally {
            // Removes the plain file again.
            cacheDir.delete();
        }
    }
}
