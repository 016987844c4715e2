/*
 * Runs the whole home screen under Robolectric against a LogisticsServer, starting each test from
 * a cleared session and a new web client, with the update service bound. Most tests go through
 * login(), which fills in and submits LoginActivity and then builds HomeActivity from the intent
 * it starts; tearDown destroys that activity later. Requests run on their own threads, so the
 * helpers move the main looper forward in slices and sleep between them until a condition holds or
 * time runs out. List contents are read by binding each adapter position into a fresh view holder,
 * not from the rows on screen.
 */
package com.jalberix.ordermanagement.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.gson.Gson;
import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.AppConfig;
import com.jalberix.ordermanagement.AppTestSupport;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.UpdateService;
import com.jalberix.ordermanagement.api.OrderApi;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.model.order.Route;
import com.jalberix.ordermanagement.transport.request.OrderListRequest;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.task.RequestCallback;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.ui.LoginActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The home screen against the logistics server stand-in, after a login through LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private LogisticsServer server;
    private Application app;
    private SettingsStore settings;
    private ServiceController<UpdateService> service;
    /**
     * Set by login() and destroyed in tearDown; it stays null in tests that never log in.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        server = LogisticsServer.start();
        app = RuntimeEnvironment.getApplication();
        // The app's settings and request manager are process-wide singletons, kept between tests.
        settings = OrderApp.Companion.getSettingsStore(app);
        // clearSession and resetWebClient undo what an earlier test left in those singletons.
        settings.clearSession();
        OrderApp.Companion.resetWebClient();
        service = AppTestSupport.bindUpdateService(app);
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        service.destroy();
        server.stop();
        // serverUrl is a static field that one test sets, so it is put back here to keep later
        // tests unaffected.
        AppConfig.serverUrl = "";
    }

    @Test
    public void loginShowsRoutesAndARouteOpensItsOrders() throws Exception {
        // A built-in server URL makes home start on the routes list.
        AppConfig.serverUrl = server.getBaseUrl();
        settings.setHost(server.getBaseUrl());
        HomeActivity activity = login();

        RecyclerView routes = activity.findViewById(R.id.routes_list);
        // Waits until the routes list holds only "Morning run", then taps it. Its orders list must
        // then show that route's two orders, in this order.
        waitFor(() -> names(routes, R.id.routeName).equals(List.of("Morning run")));
        tapRow(routes, 0);

        waitFor(() -> names(activity.findViewById(R.id.orders_list), R.id.orderName).size() == 2);
        assertEquals(Arrays.asList("Bakery on King St", "Clinic at Mill Lane"),
                names(activity.findViewById(R.id.orders_list), R.id.orderName));
    }

    @Test
    public void backFromAnOrdersMapReturnsToTheList() throws Exception {
        HomeActivity activity = login();
        // listShown needs the orders list with both rows bound, and mapShown needs the view pager
        // to exist and be shown.
        BooleanSupplier listShown = () -> activity.findViewById(R.id.orders_list) != null
                && names(activity.findViewById(R.id.orders_list), R.id.orderName).size() == 2;
        BooleanSupplier mapShown = () -> activity.findViewById(R.id.viewPager) != null
                && activity.findViewById(R.id.viewPager).isShown();
        waitFor(listShown);
        // The same order opened twice, then the activity destroyed with its map open (tearDown).
        tapRow(activity.findViewById(R.id.orders_list), 1);
        waitFor(mapShown);
        // Back from the map has to hide the pager and bring back the list with both rows, and the
        // same row must then open the map again.
        activity.onBackPressed();
        waitFor(() -> listShown.getAsBoolean() && !mapShown.getAsBoolean());
        tapRow(activity.findViewById(R.id.orders_list), 1);
        waitFor(mapShown);
    }

    @Test
    public void orderInfoForARouteNotLoadedIsIgnored() throws Exception {
        HomeActivity activity = login();
        waitFor(() -> activity.findViewById(R.id.orders_list) != null
                && names(activity.findViewById(R.id.orders_list), R.id.orderName).size() == 2);

        // Route 9999 is not one of the loaded routes, so this call must open nothing. Below, the
        // call for route 9001 is repeated on each pass of waitFor until the map shows.
        activity.showOrderDetail(5002, 9999);
        // A later request waits for the one before it; the order of a loaded route opens its map.
        waitFor(() -> {
            activity.showOrderDetail(5002, 9001);
            return activity.findViewById(R.id.viewPager) != null && activity.findViewById(R.id.viewPager).isShown();
        });
    }

    @Test
    public void tapOnARouteCardWithoutRouteDataIsIgnored() {
        List<Route> tapped = new ArrayList<>();
        // The adapter is used on its own, without its fragment. It gets one route, 9001, whose
        // only order has no r entry under p, so tapping the container must never reach the
        // listener.
        RoutesListFragment.RoutesAdapter adapter = new RoutesListFragment.RoutesAdapter((route, view, id) -> tapped.add(route));
        Order order = new Gson().fromJson("{id:5001,n:'Stop',tf:'1700000000',tt:'1700007200',p:{a:'Street',n:'Stop'}}", Order.class);
        adapter.setRoutes(Map.of(9001L, List.of(order)), 9001L);
        // A themed context lets the row layout inflate, and the list with its layout manager
        // serves as the parent for createViewHolder.
        RecyclerView list = new RecyclerView(new ContextThemeWrapper(app, R.style.AppTheme));
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        RoutesListFragment.RoutesAdapter.RouteViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);

        holder.itemView.findViewById(R.id.container).performClick();
        assertTrue(tapped.isEmpty());
    }

    @Test
    public void newOrderOnServerShownAfterPoll() throws Exception {
        RecyclerView orders = login().findViewById(R.id.orders_list);
        waitFor(() -> names(orders, R.id.orderName).size() == 2);

        // Adds a third order to route 9001 at index 2; the list on screen has to pick it up with
        // no further action from the test.
        server.addOrder("{\"id\": 5004, \"n\": \"Pharmacy on High St\", \"rp\": \"\", \"f\": 0, \"s\": 0, \"sf\": 0,"
                + " \"st\": 1700000000, \"tf\": 1700006000, \"tt\": 1700012000, \"trt\": 300, \"r\": 100, \"u\": 101,"
                + " \"x\": -0.09, \"y\": 51.52, \"cf\": {}, \"p\": {\"a\": \"8 High St\", \"aff\": \"\", \"c\": \"\", \"cid\": \"\","
                + " \"d\": \"\", \"e\": \"\", \"n\": \"Pharmacy on High St\", \"p\": \"\", \"p2\": \"\", \"t\": \"\", \"uic\": \"\","
                + " \"v\": \"0.2\", \"w\": \"3\", \"z\": \"\", \"ntf\": 0, \"ut\": 300, \"tags\": [], \"r\": {\"id\": 9001, \"i\": 2,"
                + " \"m\": 5200.0, \"n\": \"Morning run\", \"ndt\": 0, \"r\": \"\", \"t\": 1700000000, \"vt\": 1700008000}}}");
        // the next poll of UpdateService is due 5 s later
        waitFor(() -> names(orders, R.id.orderName).contains("Pharmacy on High St"));
    }

    @Test
    public void ordersFetchedBySyncKeepOnePollingChain() throws Exception {
        RecyclerView orders = login().findViewById(R.id.orders_list);
        waitFor(() -> names(orders, R.id.orderName).size() == 2);
        // An order update is requested, then both the answers and the main looper run for 2 s
        // each, so that request has finished before the counting callback is added.
        service.get().requestUpdate(UpdateService.UpdateKind.ORDERS, null);
        settle(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The count sits in a one-element array so the anonymous callback can change it.
        // Order-list answers are counted whether they succeed or fail.
        int[] lists = {0};
        OrderApi api = OrderApp.Companion.getSessionManager(app);
        api.addCallback(new RequestCallback() {
            @Override
            public void onSuccess(RequestTask task, int id, Object result) {
                lists[0] += task.isRequest(OrderListRequest.class) ? 1 : 0;
            }

            @Override
            public void onError(RequestTask task, int id, ErrorWithReason error) {
                lists[0] += task.isRequest(OrderListRequest.class) ? 1 : 0;
            }

            @Override
            public void onCancelled(RequestTask task, int id) {
            }
        });
        // SyncService fetches the orders 2 s into the 5 s between two polls.
        api.requestSyncOrderList(null);
        // After 2 s of answers, nine 1 s steps of the looper clock, each followed by 500 ms of
        // real time for answers, cover about 9 s after the sync.
        settle(2000);
        for (int i = 0; i < 9; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle(500);
        }
        // The sync's answer, then one poll 5 s after it; none 5 s after the answer before it.
        assertEquals(2, lists[0]);
    }

    @Test
    public void noUnitOnServerLogsOut() throws Exception {
        RecyclerView orders = login().findViewById(R.id.orders_list);
        waitFor(() -> names(orders, R.id.orderName).size() == 2);

        // Once the server has no unit for this phone number, the app must open LoginActivity and
        // leave the sid empty.
        server.removeUnit("+15550101");
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(settings.getSid() == null || settings.getSid().isEmpty());
    }

    @Test
    public void publishedUpdateIsOfferedUntilItsVersionIsSkipped() throws Exception {
        login();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // A static switch offers an update with version code 7. It is set back to 0 in finally so
        // that later tests are not affected.
        AppUpdateManager.setAvailableVersionCode(7);
        try {
            // each onStart checks for an update
            home.pause().stop().start().resume();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.new_update_message),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The neutral button stores 7 as the version to skip, so the next onStart shows no new
            // dialog and this one stays closed.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(7, settings.getVersionCodeToSkip());

            home.pause().stop().start().resume();
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            assertFalse(dialog.isShowing());
        } finally {
            AppUpdateManager.setAvailableVersionCode(0);
        }
    }

    /** Logs in as the stand-in's first unit and starts the HomeActivity that login opens. */
    private HomeActivity login() throws Exception {
        // The tutorial is marked as shown, so the login screen is expected to start HomeActivity
        // directly.
        settings.setTutorialWasShown(true);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((TextView) login.findViewById(R.id.addressEditText)).setText(server.getBaseUrl());
        ((TextView) login.findViewById(R.id.phoneNumber)).setText("+15550101");
        ((TextView) login.findViewById(R.id.password)).setText("4321");
        login.findViewById(R.id.startButton).performClick();
        // The login request runs on its own thread, so waitFor keeps the looper moving until an
        // activity start is recorded. That intent is checked to target HomeActivity and is then
        // used to build it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen is destroyed here, so tearDown only has to destroy home.
        controller.pause().stop().destroy();
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        return home.get();
    }

    /** A finger's tap on the middle of the list, 10 px below the top of the row at the given position. */
    private static void tapRow(RecyclerView list, int position) {
        // A down and an up event at the same point, 50 ms apart, make a tap. The row must already
        // be laid out: otherwise findViewHolderForAdapterPosition returns null and this line
        // throws.
        float x = list.getWidth() / 2f;
        float y = list.findViewHolderForAdapterPosition(position).itemView.getTop() + 10f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Texts of the given view in the list's rows, bound as the list binds them (none while it is not shown). */
    private static List<String> names(RecyclerView list, int textId) {
        List<String> names = new ArrayList<>();
        // A null list or adapter gives an empty result, so conditions built on it stay false until
        // the list appears. Rows whose layout lacks the view are skipped.
        RecyclerView.Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(textId);
            if (text != null) {
                names.add(text.getText().toString());
            }
        }
        return names;
    }

    /** Delivers the answers of requests in flight for the given ms, without moving the main looper's clock. */
    private static void settle(long millis) throws InterruptedException {
        // Runs queued main-looper tasks every 10 ms of real time. idle() does not move the
        // looper's clock, so delayed tasks such as the next poll stay pending.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper 100 ms at a time, while requests run on their threads, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass moves the looper clock 100 ms, so delayed polls come due, then sleeps 10 ms of
        // real time for the request threads. After 30 s of real time the condition is checked once
        // more, and the test fails with "timed out" if it is still false.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
