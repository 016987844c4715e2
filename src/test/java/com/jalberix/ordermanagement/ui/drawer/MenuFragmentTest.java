/*
 * Drives the home screen's drawer menu under Robolectric against a LogisticsServer started for
 * each test. The settings store is filled with host, credentials, token and unit before anything
 * opens, so HomeActivity starts as a logged-in driver. Each test builds HomeActivity, clicks menu
 * views, then checks the settings store, the services and activities started, and the dialogs and
 * toasts shown. The main looper is idled by hand after each step that posts work, because
 * Robolectric runs posted tasks only when told to. Two tests destroy the activity while background
 * work is still pending and pass only if nothing throws afterwards.
 */
package com.jalberix.ordermanagement.ui.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.AppTestSupport;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.UpdateService;
import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.tracker.WiaTagServiceImpl;
import com.jalberix.ordermanagement.transport.request.UnitRequest;
import com.jalberix.ordermanagement.transport.response.SidResponse;
import com.jalberix.ordermanagement.ui.LoginActivity;
import com.jalberix.ordermanagement.ui.drawer.ringtone.AdminPasswordFragment;
import com.jalberix.ordermanagement.ui.main.HomeActivity;
import com.jalberix.stubs.LogisticsServer;
import com.jalberix.wiatag.core.database.DatabaseManager;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The side menu in the home screen's drawer, with the logistics server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    /**
     * Token written to the settings and sent to login; the logout test expects the server to
     * refuse it once logout has run.
     */
    private static final String TOKEN = "a7f3c2d94e1b4f0c9d2e7a6b5c4d3e2f";

    private LogisticsServer server;
    private Application app;
    private SettingsStore settings;
    private ServiceController<UpdateService> updateService;

    /**
     * resetApp runs first so state from an earlier test is not carried over. Every field is set
     * before any test builds HomeActivity, since the tests open it directly and do not go through
     * the login screen.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        server = LogisticsServer.start();
        app = RuntimeEnvironment.getApplication();
        settings = OrderApp.getSettingsStore(app);
        settings.setHost(server.getBaseUrl());
        settings.setPhoneNumber("+15550101");
        settings.setPassword("4321");
        settings.setToken(TOKEN);
        settings.setUnitId("356938035643809");
        settings.setUnitPassword("trk101");
        updateService = AppTestSupport.bindUpdateService(app);
    }

    @After
    public void tearDown() {
        updateService.destroy();
        server.stop();
    }

    /**
     * setup() runs create, start and resume, and the idle then runs whatever those steps posted to
     * the main looper, so views and fragments exist before a test looks them up.
     */
    private HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * The first idle lets the password dialog appear. The second runs what the positive click
     * posted. The dialog is returned so a caller can check whether it stayed open.
     */
    private static AlertDialog enterPassword(String password) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passwordEditText)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void trackerSwitchStartsAndStopsTracking() {
        // Both location permissions are granted before the screen opens, so the switch click below
        // goes straight on to starting the service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        HomeActivity home = openHome();
        View trackerSwitch = home.findViewById(R.id.trackerSwitch);
        // Services started while the screen opened are cleared, so getNextStartedService returns
        // the one the click starts.
        shadowOf(app).clearStartedServices();

        trackerSwitch.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WiaTagServiceImpl.class.getName(), started.getComponent().getClassName());
        assertTrue(settings.isWiatagStarted());

        // The running-services list is made to hold the service that was just started, so the
        // second click finds tracking running and stops it instead of starting it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        trackerSwitch.performClick();
        assertEquals(WiaTagServiceImpl.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(settings.isWiatagStarted());
    }

    @Test
    public void logoutClearsSessionDeletesTokenAndOpensLogin() throws Exception {
        ApiClient api = OrderApp.getWebClient(app);
        // A real login against the server gives a session, and its enterprise id is stored as the
        // sid, so logout has a session to clear.
        settings.setSid(((SidResponse) api.login(TOKEN)).getEnterpriseId());
        HomeActivity home = openHome();

        home.findViewById(R.id.logoutTextView).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TextUtils.isEmpty(settings.getToken()));
        assertTrue(TextUtils.isEmpty(settings.getSid()));
        // The token is deleted on the server in the background, so login is retried every 50 ms,
        // up to 100 times (about 5 s), until the server refuses it. The assert after the loop
        // fails if it never does.
        for (int i = 0; i < 100 && api.login(TOKEN).isSuccess(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(api.login(TOKEN).isSuccess());
    }

    @Test
    public void adminLockDisablesTheSettingForTheDriver() {
        HomeActivity home = openHome();
        View ringtones = home.findViewById(R.id.ringtonesKeyValueTextView);
        assertTrue(ringtones.isEnabled());

        // Opens the admin password page, turns its switch on and sets 2468 as the new password;
        // the ringtones checked view then locks that one setting for the driver.
        home.findViewById(R.id.adminPasswordTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.adminPasswordSwitch).performClick();
        enterPassword("2468");
        assertTrue(settings.isAdminPasswordEnabled());
        home.findViewById(R.id.ringtonesCheckedTextView).performClick();

        assertFalse(settings.isNotificationSettingsAvailable());
        assertFalse(ringtones.isEnabled());
        // Only the ringtone row is disabled and the map layers row stays enabled, so the lock
        // applies to each setting separately.
        assertTrue(home.findViewById(R.id.mapLayersKeyValueTextView).isEnabled());
    }

    @Test
    public void wrongAdminPasswordIsRefused() {
        // With a password already set and enabled, the admin password entry asks for it before
        // opening its page.
        settings.setAdminPassword("2468");
        settings.setAdminPasswordEnable(true);
        HomeActivity home = openHome();

        home.findViewById(R.id.adminPasswordTextView).performClick();
        AlertDialog dialog = enterPassword("1357");

        // A wrong password gives the invalid-password toast, leaves the dialog open and adds no
        // AdminPasswordFragment under its class-name tag.
        assertEquals(app.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(home.getSupportFragmentManager().findFragmentByTag(AdminPasswordFragment.class.getName()));
    }

    @Test
    public void unitSwitchFinishingAfterTheMenuIsGoneDoesNotCrash() throws Exception {
        settings.setUnitId("old-unit");
        // The location database is busy while the server names another unit, and the driver
        // leaves the screen before the clear this queues has run.
        CountDownLatch busy = new CountDownLatch(1);
        // This task blocks on the latch. Any task queued later on the same executor, including the
        // clear that onSuccess queues, can run only after the latch is released.
        DatabaseManager.executor.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MenuFragment menu = (MenuFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.menuFragment);
        // The status is fetched synchronously from the server and handed straight to onSuccess, as
        // if the unit request had just answered; its unit differs from the stored "old-unit".
        menu.onSuccess(new UnitRequest("+15550101", "4321", false), 0,
                OrderApp.getWebClient(app).getStatus("+15550101", "4321", false));
        // The activity is destroyed while the queued clear is still held back by the latch.
        controller.pause().stop().destroy();

        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on an executor thread would not fail the test on its own, so the default
        // handler records it; the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            busy.countDown();
            CountDownLatch drained = new CountDownLatch(1);
            // A second task queued after the clear shows when the executor has reached it. The 200
            // ms sleep then gives the clear time to finish anything it started before crash is
            // checked.
            DatabaseManager.executor.execute(drained::countDown);
            assertTrue(drained.await(5, TimeUnit.SECONDS));
            Thread.sleep(200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertNull(crash.get());
    }

    @Test
    public void headerTintFollowsTheConnectionOnlyWhileTheMenuIsShown() throws Exception {
        settings.setSid(""); // the connectivity receiver acts only for a logged-in driver
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View header = controller.get().findViewById(R.id.menuHeader);

        // setConnected changes the app's connectivity, and the header background follows at once:
        // the offline color when disconnected, the header color when connected.
        AppTestSupport.setConnected(app, false);
        assertEquals(app.getColor(R.color.wl_offline_mode), ((ColorDrawable) header.getBackground()).getColor());
        AppTestSupport.setConnected(app, true);
        assertEquals(app.getColor(R.color.wl_header), ((ColorDrawable) header.getBackground()).getColor());

        // A change written on a request thread reaches the listeners through a queued message,
        // which must not act once the screen is gone.
        Thread request = new Thread(() -> settings.setOfflineMode(true));
        request.start();
        // join makes the write finish before the destroy, so its queued message is still pending
        // when the screen goes. The final idle delivers that message, and the test passes if
        // nothing throws.
        request.join();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
