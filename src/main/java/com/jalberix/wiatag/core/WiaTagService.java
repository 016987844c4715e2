/*
 * An abstract Android service that runs location collection, data sending and a motion-driven idle
 * mode, while subclasses supply credentials, positional data, set-up and tracking hooks. onCreate
 * records the running state, registers the location and motion receivers and logs a status entry.
 * onStartCommand then calls initService, startTracking and startServiceMode, which starts location
 * collection and, depending on connectMode, the connection. In serviceMode 2 a check every 180000
 * ms looks at stored locations and may enter idle, which stops collection and starts MotionService
 * until a motion broadcast restarts collection. onDestroy removes the receivers, listeners and
 * timers and stops the sub-services.
 */
package com.jalberix.wiatag.core;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Pair;

import com.jalberix.wiatag.core.connection.AuthData;
import com.jalberix.wiatag.core.connection.ConnectionReceiver;
import com.jalberix.wiatag.core.connection.PositionalData;
import com.jalberix.wiatag.core.database.DatabaseListener;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.location_awareness.BaseLocationService;
import com.jalberix.wiatag.core.location_awareness.LocationServicesReceiver;
import com.jalberix.wiatag.core.location_awareness.LocationsFilter;
import com.jalberix.wiatag.core.model.LocationEntity;
import com.jalberix.wiatag.core.motion_recognition.MotionService;
import com.jalberix.wiatag.core.util.CoreUtils;
import com.jalberix.wiatag.core.util.ParcelableUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;

public abstract class WiaTagService extends Service {
    /**
     * Set true in onCreate and in every onStartCommand and false in onDestroy; isServiceRunning
     * returns it, and it is false again after a process restart.
     */
    private static volatile boolean serviceRunning;
    protected int serviceMode;
    protected int connectMode;
    protected int locationSource;
    protected int serviceModeTimeout;
    protected int connectModeTimeout;
    protected int motionDetectors;
    protected int motionTimeout;
    /**
     * Reset to false in onDestroy and at the end of every start command.
     */
    protected static volatile boolean isCollecting;
    public static LocationsFilter locationsFilter;

    public static boolean isDataCollecting;

    public static Pair<String, String> statePair;
    private Logger logger = LoggerFactory.getLogger(WiaTagService.class.getSimpleName());
    private LocationServicesReceiver locationServicesReceiver;
    private BroadcastReceiver motionReceiver;
    private Handler handler = new Handler();
    /**
     * On each connectivity change, resends earlier unsent data only when the subclass reports a
     * failed attempt, a network is available and connectMode is 0 or 1.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean hasFailedAttempt = hasFailedSendingAttempt();
            logger.debug("Network changed -> isThereFailedSendingAttempt " + hasFailedAttempt);

            if (hasFailedAttempt && CoreUtils.isNetworkAvailable(getApplicationContext())
                    && (connectMode == 0 || connectMode == 1)) {
                logger.debug("Network connected -> send earlier failed to send messages");
                // Copies the connect mode and timeout extras into the received connectivity
                // intent, so ConnectionReceiver reads them from the same intent.
                intent.putExtras(createConnectionIntent());
                ConnectionReceiver.handleConnection(getApplicationContext(), intent);
            }
        }
    };

    public static Integer workTimeOverride;

    private LocalBinder binder = new LocalBinder();

    /**
     * Handed to bound clients so they can read the subclass's credentials and positional data;
     * isContinuousMode is true only when connectMode is 0.
     */
    public class LocalBinder extends Binder {
        public AuthData getAuthData() {
            return WiaTagService.this.getAuthData();
        }

        public PositionalData getPositionalData() {
            return WiaTagService.this.getPositionalData();
        }

        public boolean isContinuousMode() {
            return connectMode == 0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    protected abstract void initDependencies();

    protected abstract AuthData getAuthData();

    protected abstract PositionalData getPositionalData();

    /**
     * Called at the start of every onStartCommand, before startTracking, so it can set the mode
     * fields that startServiceMode reads.
     */
    protected abstract void initService();

    /**
     * Consulted only by networkReceiver when connectivity changes.
     */
    protected abstract boolean hasFailedSendingAttempt();

    protected abstract void startTracking();

    protected abstract void stopTracking();

    /**
     * Receives the "motion_key" extra of a motion broadcast, before the service leaves idle mode.
     */
    protected abstract void handleMotion(String motionName);

    @Override
    public void onCreate() {
        super.onCreate();
        logger.debug("onCreate");
        serviceRunning = true;
        // The preferences file is named after the class's simple name. commit writes
        // synchronously, so isServiceMustBeRunning sees true as soon as this returns.
        SharedPreferences sharedPreferences = getSharedPreferences(WiaTagService.class.getSimpleName(),
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("is_service_must_be_running", true)
                .commit();

        // Sent after serviceRunning is set, so receivers that query isServiceRunning see the
        // service as running.
        broadcastServiceStatus();
        // Runs before getPositionalData is used in the status log below, so subclass dependencies
        // exist by then.
        initDependencies();
        registerLocationReceiver();
        registerMotionReceiver();

        // Requests the instance on the database executor. The next statement also requests it on
        // this thread, because logStatus needs it at once.
        DatabaseManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance(getApplicationContext());
            }
        });
        DatabaseManager databaseManager = DatabaseManager.getInstance(this);
        // serviceWorkTime is a static Integer and is null here unless some other code has assigned
        // it.
        databaseManager.logStatus(null, null, 1, getPositionalData().getEnabled(), getServiceWorkTime());
    }

    @Override
    public void onDestroy() {
        serviceRunning = false;
        isCollecting = false;
        SharedPreferences sharedPreferences = getSharedPreferences(WiaTagService.class.getSimpleName(),
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("is_service_must_be_running", false)
                .commit();

        // unregisterReceiver throws if the receiver was never registered, which happens when no
        // start command arrived before destruction, so the exception is caught.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // The receivers go first so that a late motion broadcast cannot call exitSmartIdleMode and
        // restart collection while the service is being torn down.
        unregisterLocationReceiver();
        unregisterMotionReceiver();
        stopCheckingForIdle();
        stopMotionService();
        stopDataCollection();
        detachListeners();
        stopTracking();

        // Passing true also removes the foreground notification.
        stopForeground(true);
        logger.debug("onDestroy");
        // Sent after serviceRunning became false, so listeners see the stopped state.
        broadcastServiceStatus();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        logger.debug("onStartCommand");

        initService();
        startTracking();
        startServiceMode();

        // The extra is in minutes: 15 gives 15 * 60 * 1000 = 900000 ms before stopSelf. Each start
        // command that carries it posts its own timer.
        if (intent != null && intent.getIntExtra("service_work_time_min_extra", 0) > 0) {
            // work time is given in minutes
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, intent.getIntExtra("service_work_time_min_extra", 0) * 60 * 1000);
        }

        // Registered on the first start command only, so onDestroy's single unregister removes it.
        if (!networkReceiverRegistered) {
            networkReceiverRegistered = true;
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // restoredHandled limits the restore log entry to the first start command of this instance
        // that carries the restore key.
        if (!restoredHandled && intent != null && intent.hasExtra("is_service_restored_key")) {
            restoredHandled = true;
            DatabaseManager databaseManager = DatabaseManager.getInstance(this);
            databaseManager.logStatus(null, true, null, getPositionalData().getEnabled(), getServiceWorkTime());
        }

        serviceRunning = true;
        isCollecting = false;
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the work-time extra is applied again.
        return START_REDELIVER_INTENT;
    }

    private boolean restoredHandled = false;
    private boolean networkReceiverRegistered = false;

    private void stopCheckingForIdle() {
        logger.debug("stopCheckingForIdle");
        handler.removeCallbacks(idleCheckRunnable);
    }

    /**
     * onInserted may arrive on a database thread. Posting to the handler runs the send on the
     * handler's thread.
     */
    private DatabaseListener databaseListener = new DatabaseListener() {
        @Override
        public void onInserted(final LocationEntity entity) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    logger.debug("Received new location at continuous connection mode with entity " +
                            entity.toString());
                    ConnectionReceiver.handleConnection(getApplicationContext(), createConnectionIntent());
                }
            });
        }
    };

    /**
     * Removes the insert listener that continuous mode adds, and stops the connection handling.
     */
    private void detachListeners() {
        DatabaseManager.getInstance(getApplicationContext()).removeListener(databaseListener);
        ConnectionReceiver.stopConnection(getApplicationContext());
    }

    private void stopDataCollection() {
        // Only receivers that hold the named permission get this broadcast.
        sendBroadcast(new Intent("com.jalberix.wiatag.STOP_DATA_COLLECTION"),
                "com.jalberix.wiatag.RECEIVE_DATA_COLLECTION_EVENTS");
        // locationServicesReceiver is created in onCreate, so it is set before any start command
        // or onDestroy reaches this call.
        locationServicesReceiver.stopSchedule(this);
    }

    private void stopMotionService() {
        stopService(new Intent(this, MotionService.class));
    }

    private void unregisterLocationReceiver() {
        if (locationServicesReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationServicesReceiver);
        }
    }

    private void unregisterMotionReceiver() {
        if (motionReceiver != null) {
            unregisterReceiver(motionReceiver);
        }
    }

    /**
     * The broadcast carries no extras, so receivers must query isServiceRunning or
     * isServiceMustBeRunning.
     */
    private void broadcastServiceStatus() {
        Intent intent = new Intent();
        intent.setAction("action_update_service_status");
        sendBroadcast(intent);
    }

    // Enters smart idle mode when no new position arrived or all recent positions have zero speed
    private Runnable idleCheckRunnable = new Runnable() {
        @Override
        public void run() {
            logger.debug("mCheckForIdleRunnable");

            DatabaseManager
                    .getInstance(getApplicationContext())
                    .fetchLast(new DatabaseManager.FetchLocationCallback() {
                        @Override
                        public void onLocation(LocationEntity location) {
                            // Idle when nothing is stored or the newest fix is at least 180000 ms
                            // (3 minutes) old. For example, a fix 200 s old gives 200000 ≥ 180000,
                            // so the service enters idle.
                            if (location == null ||
                                    (System.currentTimeMillis() - location.getTimestamp() >= 180000L)) {
                                logger.debug("mCheckForIdleRunnable noNewPosition");
                                enterSmartIdleMode();
                                return;
                            }

                            // Reached only when a recent fix exists. The recent locations are then
                            // checked for movement, using the same 180000 value.
                            DatabaseManager.getInstance(getApplicationContext())
                                    .fetchSince(180000L,
                                            new DatabaseManager.FetchLocationsCallback() {
                                                @Override
                                                public void onLocations(ArrayList<LocationEntity> locations) {
                                                    // An empty result leaves the mode unchanged. Entries
                                                    // with a null location count as not moving: speeds
                                                    // 0, 0 and null enter idle, while 0 and 1.2 keep
                                                    // collecting.
                                                    if (locations.size() > 0) {
                                                        boolean zeroSpeed = true;
                                                        for (LocationEntity entity : locations) {
                                                            if (entity.getLocation() != null && entity.getLocation().getSpeed() > 0f) {
                                                                zeroSpeed = false;
                                                                break;
                                                            }
                                                        }
                                                        if (zeroSpeed) {
                                                            logger.debug("mCheckForIdleRunnable zeroSpeed");
                                                            enterSmartIdleMode();
                                                        }
                                                    }
                                                }
                                            });
                        }
                    });

            // Re-posts the check so it repeats every 180000 ms until stopCheckingForIdle removes
            // it.
            startCheckingForIdle();
        }
    };

    /**
     * The motion service watches for movement while location collection and the idle checks are
     * stopped.
     */
    private void enterSmartIdleMode() {
        logger.debug("enterSmartIdleMode");
        startMotionService();
        stopDataCollection();
        stopCheckingForIdle();
    }

    /**
     * Reverses enterSmartIdleMode and restarts the 180000 ms idle checks. The motion receiver
     * calls it on every motion broadcast, whatever the current mode.
     */
    private void exitSmartIdleMode() {
        logger.debug("exitSmartIdleMode");
        startDataCollection();
        stopMotionService();
        startCheckingForIdle();
    }

    public static Integer getServiceWorkTime() {
        return serviceWorkTime;
    }

    /**
     * A static value, so the status log calls and other classes read the same value.
     */
    public static Integer serviceWorkTime;

    /**
     * An explicit intent for ConnectionReceiver carrying the current connect mode and timeout. It
     * is used for the initial send, the resend on a network change and each database insert.
     */
    private Intent createConnectionIntent() {
        Intent intent = new Intent(getApplicationContext(), ConnectionReceiver.class);
        intent.putExtra("key_connect_mode", connectMode);
        intent.putExtra("key_connect_mode_timeout", connectModeTimeout);
        return intent;
    }

    /**
     * Reads the flag persisted in onCreate and onDestroy. Unlike serviceRunning it survives
     * process death, and it defaults to false when the flag was never written.
     */
    public static boolean isServiceMustBeRunning(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                WiaTagService.class.getSimpleName(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_service_must_be_running", false);
    }

    public static boolean isServiceRunning(Context context) {
        return serviceRunning;
    }

    /**
     * Registered with LocalBroadcastManager, so it only gets in-process broadcasts.
     * startDataCollection sends the "action_start" broadcasts it listens for.
     */
    private void registerLocationReceiver() {
        locationServicesReceiver = new LocationServicesReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_start");
        LocalBroadcastManager.getInstance(this).registerReceiver(locationServicesReceiver, filter);
    }

    private void registerMotionReceiver() {
        motionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleMotion(intent.getStringExtra("motion_key"));
                logger.debug("mMotionReceiver ACTION_MOTION_OCCURRED");
                exitSmartIdleMode();

            }
        };
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("action_motion_occurred");
        // From API 33 a receiver can be registered as not exported directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(motionReceiver, broadcastFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 a registered receiver is exported; the signature permission keeps
            // broadcasts from other apps out.
            registerReceiver(motionReceiver, broadcastFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void startCheckingForIdle() {
        logger.debug("startCheckingForIdle");
        // The first idle check runs 180000 ms after scheduling, so the service collects for at
        // least three minutes before it can go idle.
        handler.postDelayed(idleCheckRunnable, 180000L);
    }

    private void startConnection() {
        Intent connectionIntent = createConnectionIntent();
        // Mode 0 sends now and again on every stored location, and mode 1 sends once now. Any
        // other value starts no connection here.
        switch (connectMode) {
            case 0:
                // continuous connection mode also sends on every new stored location
                ConnectionReceiver.handleConnection(getApplicationContext(), connectionIntent);
                DatabaseManager.getInstance(getApplicationContext()).addListener(databaseListener);
                break;
            case 1:
                ConnectionReceiver.handleConnection(getApplicationContext(), connectionIntent);
                break;

        }
    }

    private void startDataCollection() {
        sendBroadcast(new Intent("com.jalberix.wiatag.START_DATA_COLLECTION"),
                "com.jalberix.wiatag.RECEIVE_DATA_COLLECTION_EVENTS");

        Intent intent = new Intent();
        intent.setAction("action_start");
        intent.putExtra("key_service_mode", serviceMode);
        intent.putExtra("key_service_mode_timeout", serviceModeTimeout);
        intent.putExtra("key_location_source", locationSource);
        PositionalData requestData = getPositionalData();
        // The positional data is marshalled to a byte array and travels under
        // BaseLocationService.extraPositionData.
        byte[] data = ParcelableUtil.marshall(requestData);
        intent.putExtra(BaseLocationService.extraPositionData, data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void startMotionService() {
        Intent intent = new Intent(this, MotionService.class);
        intent.putExtra("key_motion_detectors", motionDetectors);
        intent.putExtra("key_motion_timeout", motionTimeout);
        startService(intent);
    }

    /**
     * Collection starts before the connection, and only serviceMode 2 schedules idle checks.
     */
    private void startServiceMode() {
        logger.debug("Start service mode");

        startDataCollection();
        startConnection();

        switch (serviceMode) {
            case 2:
                // smart idle mode
                startCheckingForIdle();
                break;
        }
    }
}
