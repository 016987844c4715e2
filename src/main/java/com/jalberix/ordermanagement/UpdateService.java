/*
 * Polls the order list and the unit record through OrderApi on a separate repeating chain for each
 * kind. enableUpdates posts the first tick, and every success or error callback for an enabled
 * kind posts the next one after a 5-second delay. Clients bind through LocalBinder and register
 * one UpdateListener per kind to receive results. Unregistering a listener schedules a delayed
 * disable of that kind and, once no listener remains, an eight-hour self-stop. Unit responses are
 * cached and partly copied into SettingsStore, and certain server error codes log the user out and
 * stop the service.
 */
package com.jalberix.ordermanagement;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.api.OrderApi;
import com.jalberix.ordermanagement.tracker.WiaTagServiceImpl;
import com.jalberix.ordermanagement.transport.request.OrderListRequest;
import com.jalberix.ordermanagement.transport.request.ReadMessagesRequest;
import com.jalberix.ordermanagement.transport.request.UnitRequest;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.response.OrderListResponse;
import com.jalberix.ordermanagement.transport.response.OrderListResponseNewApi;
import com.jalberix.ordermanagement.transport.response.UnitResponse;
import com.jalberix.ordermanagement.transport.task.RequestCallback;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.ui.main.HomeEvent;
import com.jalberix.ordermanagement.util.AppCompatibilityChecker;
import com.jalberix.ordermanagement.util.CommonUtils;
import com.jalberix.ordermanagement.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateService extends Service {

    /**
     * 1000 * 60 * 60 * 8 = 28,800,000 ms, which is eight hours. It is posted only while no
     * listener is registered, and registerListener cancels it.
     */
    private static final long SERVICE_SELF_STOP_TIMEOUT = 1000 * 60 * 60 * 8;

    /**
     * A 4,000 ms grace period between unregistering a listener and disabling that kind, so
     * re-registering within it keeps polling running.
     */
    private static final int DISABLE_DELAY = 4000;

    private final Binder binder = new LocalBinder();
    private final Handler stopHandler = new Handler();
    /**
     * Kept apart from stopHandler, so removeCallbacks on one never touches the other's runnables.
     */
    private final Handler disableHandler = new Handler();
    private final Runnable stopTask = new StopTask();
    private final RequestCallback taskCallback = new UpdateTaskCallback();
    /**
     * One listener per kind; registering again replaces the previous one.
     */
    private final Map<UpdateKind, UpdateListener> listeners = new HashMap<>();
    /**
     * One fixed runnable per kind. removeCallbacks matches by instance, so the same object must be
     * both posted and cancelled.
     */
    private final Map<UpdateKind, Runnable> scheduledTasks = new HashMap<UpdateKind, Runnable>() {{
        put(UpdateKind.ORDERS, new OrderSyncTask());
        put(UpdateKind.UNIT, new UnitRefreshTask());
    }};
    /**
     * Both kinds repeat every RefreshInterval.HIGH, which is 5,000 ms.
     */
    private final Map<UpdateKind, Integer> delays = new HashMap<UpdateKind, Integer>() {{
        put(UpdateKind.ORDERS, RefreshInterval.HIGH.intervalMillis);
        put(UpdateKind.UNIT, RefreshInterval.HIGH.intervalMillis);
    }};

    private final Map<UpdateKind, Runnable> disableTasks = new HashMap<UpdateKind, Runnable>() {{
        put(UpdateKind.ORDERS, new DisableTask(UpdateKind.ORDERS));
        put(UpdateKind.UNIT, new DisableTask(UpdateKind.UNIT));
    }};

    /**
     * Static, so these handlers are shared by every instance of the service. cancelScheduled
     * removes only this instance's runnables from them.
     */
    private static final Map<UpdateKind, Handler> handlers = new HashMap<UpdateKind, Handler>(){{
       put(UpdateKind.ORDERS,new Handler());
       put(UpdateKind.UNIT,new Handler());
    }};

    /**
     * Both kinds start false. While a kind is false, its responses are ignored and nothing
     * reschedules it.
     */
    private final Map<UpdateKind, Boolean> enabled = new HashMap<UpdateKind, Boolean>() {{
        put(UpdateKind.ORDERS, false);
        put(UpdateKind.UNIT, false);
    }};

    /**
     * Null until the first unit success; notifyUnitError does nothing while it is null.
     */
    private UnitResponse unitResponse;

    /**
     * Set in onCreate. The callback registered there receives the results of requests made through
     * it.
     */
    private OrderApi dataManager;

    public static void start(Context context) {
        Intent service = new Intent(context, UpdateService.class);
        context.startService(service);
    }

    /**
     * Schedule self stop task for timeout
     */
    private void scheduleStop() {
        // Any registered listener keeps the service alive, so no stop is posted.
        for(UpdateKind updateKind : UpdateKind.values()) {
            if(listeners.get(updateKind) != null) {
                return;
            }
        }
        stopHandler.postDelayed(stopTask, SERVICE_SELF_STOP_TIMEOUT);
    }

    public UnitResponse getUnitResponse() {
        return unitResponse;
    }

    /**
     * Stops the service
     */
    private class StopTask implements Runnable {
        @Override
        public void run() {
            stopSelf();
        }
    }

    /**
     * Request task callback
     */
    private class UpdateTaskCallback implements RequestCallback {
        @Override
        public void onSuccess(RequestTask task, int requestCode, Object value) {
            // This compatibility check decides which class the order-list value is cast to:
            // OrderListResponse when compatible, OrderListResponseNewApi otherwise. A mismatched
            // cast throws ClassCastException.
            if (AppCompatibilityChecker.isCompatibleVersion(OrderApp.getSettingsStore(UpdateService.this))) {
                if (task.isRequest(OrderListRequest.class) && enabled.get(UpdateKind.ORDERS)) {
                    if(listeners.get(UpdateKind.ORDERS) != null) {
                        listeners.get(UpdateKind.ORDERS).onUpdated(UpdateKind.ORDERS, ((OrderListResponse) value).getFilter());
                    }
                    scheduleTask(UpdateKind.ORDERS);
                }
            } else {
                if (task.isRequest(OrderListRequest.class) && enabled.get(UpdateKind.ORDERS)) {
                    if(listeners.get(UpdateKind.ORDERS) != null) {
                        listeners.get(UpdateKind.ORDERS).onUpdated(UpdateKind.ORDERS, ((OrderListResponseNewApi) value).getFilter());
                    }
                    scheduleTask(UpdateKind.ORDERS);
                }
            }

            // The unit is cached before the listener runs, so the listener can read it through
            // getUnitResponse.
            if (task.isRequest(UnitRequest.class) && enabled.get(UpdateKind.UNIT)) {
                unitResponse = (UnitResponse) value;
                if(listeners.get(UpdateKind.UNIT) != null) {
                    listeners.get(UpdateKind.UNIT).onUpdated(UpdateKind.UNIT, null);
                }
                // The unit's visible fields, signature flag and reject reasons are copied into
                // SettingsStore, whose list setters skip unchanged values.
                OrderApp.getSettingsStore(UpdateService.this).setCustomFields(unitResponse.getUnit().getVisibleFields());
                OrderApp.getSettingsStore(UpdateService.this).setSignatureNeeded(unitResponse.getUnit().getIsSignatureNeeded());
                OrderApp.getSettingsStore(UpdateService.this).setRejectReasons(unitResponse.getUnit().getRejectReasons());
                scheduleTask(UpdateKind.UNIT);
            }
        }

        @Override
        public void onCancelled(RequestTask task, int requestCode) {

        }

        @Override
        public void onError(RequestTask task, int requestCode, ErrorWithReason serverError) {
            // For order, unit and read-messages requests, code -5 logs out with error_no_unit, and
            // codes 4 or 1 log out with error_no_driver. The per-kind handling below still runs
            // afterwards.
            if (task.isRequest(OrderListRequest.class, UnitRequest.class, ReadMessagesRequest.class)) {
                if(serverError.code == -5) {
                    finishWithError(R.string.error_no_unit);
                } else if (serverError.code == 4 || serverError.code == 1) {
                    finishWithError(R.string.error_no_driver);
                }
            }

            if (task.isRequest(OrderListRequest.class) && enabled.get(UpdateKind.ORDERS)) {
                notifyOrdersError(serverError.code);
                scheduleTask(UpdateKind.ORDERS);
            }

            if (task.isRequest(UnitRequest.class) && enabled.get(UpdateKind.UNIT)) {
                notifyUnitError(serverError.code);
                scheduleTask(UpdateKind.UNIT);
            }
        }

        private void notifyOrdersError(int errorCode) {
            // Only code 7 is forwarded, and only to a registered orders listener.
            if (errorCode != 7 || listeners.get(UpdateKind.ORDERS) == null) {
                return;
            }

            UpdateListener listener = listeners.get(UpdateKind.ORDERS);
            if (listener != null) {
                listener.onError(UpdateKind.ORDERS, errorCode);
            }
        }

        private void notifyUnitError(int errorCode) {
            if (errorCode != 7 || unitResponse == null) {
                return;
            }

            // For the unit, code 7 clears the cached position and is reported as an ordinary
            // update rather than through onError.
            unitResponse.getUnit().setPosition(null);

            UpdateListener listener = listeners.get(UpdateKind.UNIT);
            if (listener != null) {
                listener.onUpdated(UpdateKind.UNIT, null);
            }
        }

    }

    /**
     * Request the order list unless the sync service is running
     */
    private class OrderSyncTask implements Runnable {
        @Override
        public void run() {
            // The order list is not requested while SyncService runs.
            if (!isServiceRunning(SyncService.class)) {
                dataManager.requestOrderList();
            }
        }
    }

    /**
     * Refresh unit data
     */
    private class UnitRefreshTask implements Runnable {
        @Override
        public void run() {
            authenticateUnit();
        }
    }

    /**
     * Checks whether a service of the given class is running
     *
     * @return is the service running
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void finishWithError(int errorResourceId) {
        // The order matters: tracking stops first, then the logout request is sent with the
        // current token and sid before clearSession erases them. Only then do the login screen and
        // toast appear and the service stop.
        if(CommonUtils.isServiceRunning(UpdateService.this, WiaTagServiceImpl.class)) {
            WiaTagServiceImpl.stopTracking(UpdateService.this);
        }
        SettingsStore settings = OrderApp.getSettingsStore(UpdateService.this);
        String sid = settings.getSid();
        String token = settings.getToken();
        dataManager.requestLogout(token, sid);
        OrderApp.getSettingsStore(UpdateService.this).clearSession();
        CommonUtils.openLoginScreen(UpdateService.this);
        ToastUtils.showToast(UpdateService.this,errorResourceId);
        stopSelf();
    }

    public enum UpdateKind {
        ORDERS,
        UNIT
    }

    /**
     * Listen for data updates and refresh errors
     */
    public interface UpdateListener {
        void onUpdated(UpdateKind updateKind, HomeEvent event);
        void onError(UpdateKind updateKind, int errorCode);
    }

    public class LocalBinder extends Binder {
        public UpdateService getService() {
            // Return this instance so clients can call public methods
            return UpdateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // The callback is added here and removed in onDestroy, so results stop reaching this
        // instance once it is destroyed.
        dataManager = OrderApp.getSessionManager(getApplicationContext());
        dataManager.addCallback(taskCallback);

        // schedule stop
        scheduleStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dataManager.removeCallback(taskCallback);
        // Dropping listeners and cancelling both chains keeps posted ticks from firing for a
        // destroyed service.
        listeners.clear();
        cancelAll();
    }

    private void cancelScheduled(UpdateKind updateKind) {
        // Removes only a tick that is still pending. A request already sent will still call back.
        handlers.get(updateKind).removeCallbacks(scheduledTasks.get(updateKind));
    }

    /**
     * Cancel all scheduled updates
     */
    private void cancelAll() {
        for (UpdateKind updateKind : UpdateKind.values())
            cancelScheduled(updateKind);
    }

    /**
     * Start update for the specific kind
     * @param updateKind orders / unit
     */
    public void requestUpdate(UpdateKind updateKind, HomeEvent homeEvent) {
        // Cancelling first means this ad hoc request replaces the pending tick, and the response
        // callback posts the next one if the kind is enabled. For ORDERS the given HomeEvent goes
        // with the request, while timed ticks call requestOrderList without it.
        cancelScheduled(updateKind);
        switch (updateKind) {
            case ORDERS:
                dataManager.requestOrderList(homeEvent);
                break;
            case UNIT:
                authenticateUnit();
                break;
        }
    }

    /**
     * Request unit data
     */
    private void authenticateUnit() {
        SettingsStore settings = OrderApp.getSettingsStore(UpdateService.this);
        String phoneNumber = settings.getPhoneNumber();
        String password = settings.getPassword();
        dataManager.requestUnit(phoneNumber, password);
    }

    /**
     * Schedule the next update for the specific kind
     * @param updateKind orders / unit
     */
    private void scheduleTask(UpdateKind updateKind) {
        if(!enabled.containsKey(updateKind)) {
            return;
        }
        // Cancelling before posting keeps at most one pending tick per kind from this instance.
        cancelScheduled(updateKind);
        handlers.get(updateKind).postDelayed(scheduledTasks.get(updateKind),delays.get(updateKind));
    }

    /**
     * Removes the listener only if it is the current one, so a newer registration is not dropped;
     * disabling waits DISABLE_DELAY.
     */
    public void unregisterListener(UpdateKind updateKind, UpdateListener updateListener) {
        if(listeners.get(updateKind) == updateListener) {
            listeners.remove(updateKind);
        }
        // Runs whether or not the listener matched the current one.
        scheduleDisable(updateKind);
        scheduleStop();
    }

    public void registerListener(UpdateKind updateKind, UpdateListener updateListener) {
        // A new listener cancels any pending self-stop.
        stopHandler.removeCallbacks(stopTask);
        listeners.put(updateKind,updateListener);
    }

    /**
     * Enable periodic updates for the specific kind
     */
    public void enableUpdates(UpdateKind updateKind) {
        // First enable starts the chain; enabling again cancels a pending disable so an in-progress
        // shutdown is undone.
        if (!enabled.get(updateKind)) {
            // The first tick fires after the kind's 5,000 ms delay, not immediately; requestUpdate
            // gives an immediate fetch.
            scheduleTask(updateKind);
            enabled.put(updateKind,true);
        } else {
            disableHandler.removeCallbacks(disableTasks.get(updateKind));
        }
    }

    public void scheduleDisable(UpdateKind updateKind) {
        // Each call posts the kind's single DisableTask instance again. enableUpdates removes it
        // if the kind is enabled again before it runs.
        disableHandler.postDelayed(disableTasks.get(updateKind), DISABLE_DELAY);
    }

    private class DisableTask implements Runnable {

        private final UpdateKind updateKind;

        DisableTask(UpdateKind updateKind) {
            this.updateKind = updateKind;
        }

        @Override
        public void run() {
            // Disables only if no listener re-registered during DISABLE_DELAY.
            if (!listeners.containsKey(updateKind) && enabled.get(updateKind)) {
                // Cancelling the pending tick and clearing the flag together end the chain, since
                // callbacks for a disabled kind do not reschedule.
                cancelScheduled(updateKind);
                enabled.put(updateKind,false);
            }
        }
    }
}
