/*
 * Hosts one BlackBoxUnloader in a short-lived wakeful service. onCreate binds to the app's main
 * service only to copy its auth data, positional settings and continuous-mode flag, then unbinds
 * and starts the unloader, whose success or failure stops the service. Each start command resets a
 * 10-second stop timer and, if the unloader sits in waiting mode, triggers another upload. In
 * continuous mode the service therefore runs until start commands stop arriving.
 */
package com.jalberix.wiatag.core.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.jalberix.wiatag.core.AppInterface;
import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.util.WakefulService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionService extends WakefulService {


    private AuthData authData;
    private PositionalData positionalData;
    private boolean waitingEnabled;
    private BlackBoxUnloader unloader;
    private Logger logger = LoggerFactory.getLogger(ConnectionService.class.getSimpleName());
    private Handler handler = new Handler();

    private void startUnloader() {
        unloader = new BlackBoxUnloader(this, authData, positionalData, waitingEnabled, true,
                                        new PacketSenderHandler() {
                                            @Override
                                            protected void onFailure(byte errorType) {
                                                super.onFailure(errorType);

                                                logger.debug("Connection service failure to unload black box with code " + errorType);

                                                stopSelf();
                                            }

                                            @Override
                                            protected void onSuccess() {
                                                super.onSuccess();

                                                logger.debug("Connection service successfully unloaded black box and stopping");

                                                stopSelf();
                                            }
                                        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        logger.debug("Connection service started");

        // The main service class comes from the application, which must implement AppInterface,
        // and the returned binder is cast to WiaTagService.LocalBinder.
        Intent intent = new Intent(this, ((AppInterface) getApplication()).getServiceClass());

        bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                logger.debug("Connection service receive settings from main app service");

                positionalData = ((WiaTagService.LocalBinder) iBinder).getPositionalData();
                authData = ((WiaTagService.LocalBinder) iBinder).getAuthData();
                waitingEnabled = ((WiaTagService.LocalBinder) iBinder).isContinuousMode();
                startUnloader();
                // Unbinding right after copying the settings leaves no lasting connection to the
                // main service.
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, Context.BIND_AUTO_CREATE);
    }


    private Runnable stopTask = new Runnable() {

        public void run() {
            logger.debug("Connection service stopping itself by fired timeout");
            stopSelf();
        }
    };


    @Override
    public void onDestroy() {
        logger.debug("Connection service is destroying");

        // The stop timer is removed so it cannot call stopSelf after destruction. The unloader's
        // connection is closed because in waiting mode it would stay open.
        handler.removeCallbacks(stopTask);
        if (unloader != null) {
            unloader.forceDisconnect();
        }
        unloader = null;
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        logger.debug("Connection service received new command");

        // A command that arrives before binding finishes finds unloader null. The unloader started
        // on bind uploads anyway.
        handleWakefulIntent(i);
        if (unloader != null && unloader.waitingMode) {
            unloader.uploadPending();
        }
        handler.removeCallbacks(stopTask);
        // Rescheduling on every command means the service stops 10 seconds after the last one,
        // unless the unloader stopped it earlier.
        handler.postDelayed(stopTask, 10000); // 10 sec

        // START_REDELIVER_INTENT makes the system deliver the last intent again if the process is
        // killed and the service is restarted.
        return START_REDELIVER_INTENT;
    }

}
