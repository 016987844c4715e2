package com.jalberix.ordermanagement.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.AppTestSupport;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.UpdateService;
import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.model.Message;
import com.jalberix.ordermanagement.transport.request.UnitRequest;
import com.jalberix.ordermanagement.ui.BaseFragmentActivity;
import com.jalberix.stubs.LogisticsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The chat opened as the home screen opens it, talking to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    /**
     * Kept apart from the settings because one test changes the settings password, while
     * storedOnServer must still read with the right one.
     */
    private static final String PASSWORD = "4321";

    private LogisticsServer server;
    private SettingsStore settings;
    private ActivityController<BaseFragmentActivity> controller;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        server = LogisticsServer.start();
        Application app = RuntimeEnvironment.getApplication();
        settings = OrderApp.getSettingsStore(app);
        settings.setOfflineMode(false);
        settings.setHost(server.getBaseUrl());
        settings.setPhoneNumber("+15550101");
        settings.setPassword(PASSWORD);
        // No session yet: the first request is refused and logs in again with the unit's token.
        settings.setToken("a7f3c2d94e1b4f0c9d2e7a6b5c4d3e2f");
        // An empty sid, so the first request has no session.
        settings.setSid("");
        settings.setResourceId(700);
        OrderApp.resetWebClient();
        OrderStorage.getInstance(app).clearMessages();

        // UpdateService is not running, so the chat screen's bind to it does not connect.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpdateService.class));
        openChat();
        // setUp returns once at least two rows are listed; the tests that need the whole history
        // wait again or go through shownTexts.
        waitUntil(() -> list.getAdapter().getCount() >= 2);
    }

    /** Opens the chat as the home screen opens it, in BaseFragmentActivity. */
    private void openChat() {
        // A plain activity stands in for the home screen, only to catch the intent that start
        // builds.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BaseFragmentActivity.start(home, ChatFragment.class, new Bundle());
        // Built from that intent, so it gets the fragment class and the bundle.
        controller = Robolectric.buildActivity(BaseFragmentActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        list = controller.get().findViewById(R.id.chatListView);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, each of 10 ms of real time and 100 ms on the main looper, so that
        // delayed posts also run. Fails if the condition never holds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private View row(int position) {
        // A new view each time, with no view to reuse, so it shows the row's current state.
        return list.getAdapter().getView(position, null, list);
    }

    private String lastDate() {
        // The date field of the last row, which the tests read as the sending label, "FAILED", or
        // a time starting with a digit.
        return ((TextView) row(list.getAdapter().getCount() - 1).findViewById(R.id.localMessageDate)).getText().toString();
    }

    private void send(String text) {
        ((EditText) controller.get().findViewById(R.id.chat_input_text)).setText(text);
        controller.get().findViewById(R.id.sendButton).performClick();
    }

    /** The driver's messages the stand-in holds with this text, read back as the app reads them. */
    private int storedOnServer(String text) throws Exception {
        int count = 0;
        // Reads from 0 to ten minutes past now, in seconds, so a message sent a moment ago is
        // inside the window.
        for (Message m : OrderApp.getWebClient(controller.get()).readMessages(settings.getPhoneNumber(),
                PASSWORD, 0, System.currentTimeMillis() / 1000 + 600, settings.getSid()).getMessages()) {
            // Counts only the driver's messages with this exact text, so a text sent twice counts
            // 2.
            if (text.equals(m.getParams().getText()) && m.getParams().getFromDriver() == 1) count++;
        }
        return count;
    }

    /** Lets the reads that follow a history page finish, then gives the texts the list shows. */
    private List<String> shownTexts() throws InterruptedException {
        // A fixed wait rather than a condition, since a duplicate would only add rows after the
        // count has already reached the expected size.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((Message) list.getAdapter().getItem(i)).getParams().getText());
        }
        return texts;
    }

    private void sync() {
        // Sent synchronously: the receivers have run when this returns.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcastSync(
                new Intent("com.jalberix.ordermanagement.ACTION_SYNC_MESSAGES").putExtra("is_push", false));
    }

    @Test
    public void historyShownOnceInOrderOnOpenReopenAndSync() throws Exception {
        // Each text exactly once, in this order.
        List<String> history = List.of("Good morning, two stops today", "Leaving the depot now", "Route map attached");
        assertEquals(history, shownTexts());

        // The screen is destroyed and opened again, so no rows carry over from the first one.
        controller.pause().stop().destroy();
        openChat();
        waitUntil(() -> list.getAdapter().getCount() >= 3);
        assertEquals(history, shownTexts());

        // SyncService's broadcast once the messages written offline are sent, with the local
        // store empty as after a new login
        OrderStorage.getInstance(controller.get()).clearMessages();
        // The sync must fill the emptied store again without repeating rows.
        sync();
        waitUntil(() -> list.getAdapter().getCount() >= 3);
        assertEquals(history, shownTexts());
    }

    @Test
    public void syncThatIsNotAPushTellsTheListItWasEmptied() {
        sync();
        // A list view whose count differs from its adapter's throws on its next layout.
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void readStartedBeforeTheSyncDoesNotShowItsMessagesTwice() throws Exception {
        List<String> history = shownTexts();
        // The poll's answer starts a read, as the service's poll does while the chat is open.
        ChatFragment chat = (ChatFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        UnitRequest poll = new UnitRequest(settings.getPhoneNumber(), PASSWORD, false);

        // The read answers first, then the history that the sync's clear asked for.
        OrderStorage.getInstance(controller.get()).clearMessages();
        chat.onSuccess(poll, 0, new Object());
        sync();
        waitUntil(() -> list.getAdapter().getCount() >= 3);
        // Still each text once, though two reads answered one after the other.
        assertEquals(history, shownTexts());

        // The history still running from an earlier sync answers first, then the read.
        OrderStorage.getInstance(controller.get()).clearMessages();
        // Two syncs around the poll, so the history from the first is still running when the read
        // starts.
        sync();
        chat.onSuccess(poll, 0, new Object());
        sync();
        waitUntil(() -> list.getAdapter().getCount() >= 3);
        assertEquals(history, shownTexts());
    }

    @Test
    public void allowingStorageOpensTheFileChooser() {
        BaseFragmentActivity activity = controller.get();
        activity.findViewById(R.id.attachFileButton).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The attach button asks for storage access first and does not open the chooser yet.
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));

        // The user allows: the answer comes back to the activity with the code it was asked with.
        shadowOf(activity).clearNextStartedActivities();
        // Granted on the app before the result arrives, so any check made while handling it sees
        // the permission.
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a request to get content.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
    }

    @Test
    public void sentTextIsStoredByServerAndShownAsSent() throws Exception {
        send("On my way");
        String sending = controller.get().getString(R.string.sending);
        // Before the server answers, the new row shows the sending label in place of its time.
        assertEquals(sending, lastDate());
        waitUntil(() -> !lastDate().equals(sending));
        assertEquals(1, storedOnServer("On my way"));
        // Once stored, the row shows a time, which starts with a digit.
        assertTrue(lastDate().matches("\\d.*"));
    }

    @Test
    public void failedSendIsMarkedAndResentByTap() throws Exception {
        settings.setPassword("0000");
        send("Running late");
        waitUntil(() -> lastDate().equals("FAILED"));
        assertEquals("[Chat] Error code: 8", ShadowToast.getTextOfLatestToast());
        // The failed text must not have reached the server.
        assertEquals(0, storedOnServer("Running late"));

        // The password is put back before the tap, so the resend can succeed.
        settings.setPassword(PASSWORD);
        int last = list.getAdapter().getCount() - 1;
        // The failed row is the last one; its position and id are both passed.
        list.performItemClick(row(last), last, last);
        waitUntil(() -> lastDate().matches("\\d.*"));
        // Stored once only after the resend, so the failed try left nothing behind.
        assertEquals(1, storedOnServer("Running late"));
    }
}
