/*
 * Checks whether the device's current serving cell is in the set of cells stored in motion
 * preferences. If it is not, it clears that set and broadcasts "action_gsm_lacs_data_change". The
 * cell id is a CDMA base station id or a GSM location area code, turned into a string; when
 * neither is known, the empty string is looked up instead. The check runs only while the started
 * flag inherited from WakefulService is false, and the service stops itself one second later.
 */
package com.jalberix.wiatag.core.motion_recognition.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.jalberix.wiatag.core.motion_recognition.utils.MotionPreferences;
import com.jalberix.wiatag.core.util.WakefulService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashSet;
import java.util.Set;

public class TelephonyService extends WakefulService {
    private Logger log;

    private TelephonyManager telephonyManager;

    public TelephonyService() {
        super();
        log = LoggerFactory.getLogger(TelephonyService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        log.debug("onCreate");

        // Fetched in onCreate, which the Android service lifecycle runs before any onStartCommand,
        // so onStartCommand can rely on it.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void onDestroy() {
        log.debug("onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.debug("onStartCommand");
        // Called before the started guard, so it runs on every start command, including repeats
        // that skip the check.
        handleWakefulIntent(intent);
        if (! started) {
            started = true;

            Set<String> lastCells = MotionPreferences.getCells(getApplicationContext());
            // Stays empty when the cell location is null, of another type, or reports -1; the
            // empty string is then looked up like any other id.
            String currentCell = "";

            CellLocation cellLocation = telephonyManager.getCellLocation();
            if (cellLocation instanceof CdmaCellLocation) {
                int baseStationId = ((CdmaCellLocation)cellLocation).getBaseStationId();
                if (baseStationId != -1) {
                    currentCell = String.valueOf(baseStationId);
                }
            } else if (cellLocation instanceof GsmCellLocation) {
                int lac = ((GsmCellLocation)cellLocation).getLac();
                // skip unknown and out-of-range area codes
                if (lac != -1 && lac <= 65535) {
                    currentCell = String.valueOf(lac);
                }
            }

            // A cell not in the stored set resets the set to empty rather than adding the cell, so
            // while the stored set is empty every check broadcasts.
            if (! lastCells.contains(currentCell)) {
                MotionPreferences.setCells(getApplicationContext(), new HashSet<String>());
                sendBroadcast(new Intent("action_gsm_lacs_data_change"));
            }

            // A Handler built without a Looper binds to the calling thread's looper, here the main
            // thread that runs onStartCommand; stopSelf follows 1000 ms after the check.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 1000);
        }

        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, and it goes to handleWakefulIntent as is.
        return START_STICKY;
    }
}
