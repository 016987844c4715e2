/*
 * Learns which cells the device sees. For five minutes it records GSM location area codes and CDMA
 * base station ids from cell-location callbacks, deduplicated in two sets, then saves one of the
 * sets to MotionPreferences and stops. MotionReceiver starts this service only when no cells are
 * stored yet, so a later cycle finds stored cells and starts TelephonyService instead. The
 * listener is removed both when the timer fires and in onDestroy.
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

public class CollectCellsInfoService extends WakefulService {

    private Logger log = LoggerFactory.getLogger(CollectCellsInfoService.class.getSimpleName());

    private TelephonyManager telephonyManager;
    private PhoneStateListener cellListener;
    /**
     * String sets, so repeated reports of the same cell are stored once.
     */
    private Set<String> lacCodes = new HashSet<>();
    private Set<String> baseStationIds = new HashSet<>();

    public CollectCellsInfoService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log.debug("onCreate");
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        cellListener = new PhoneStateListener();
        // Registers for cell-location changes only; other phone state is not received.
        telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_CELL_LOCATION);
    }

    @Override
    public void onDestroy() {
        log.debug("onDestroy");
        telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.debug("onStartCommand");
        handleWakefulIntent(intent);
        // The collection timer is armed once per instance, even if start is called repeatedly.
        if (!started) {
            started = true;
            // collect cells for five minutes, then store them (GSM preferred over CDMA)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: if LACs 120 and 340 were seen along with CDMA ids, only the two
                    // LACs are saved; if neither set has entries, nothing is written and a later
                    // cycle collects again.
                    if (lacCodes.size() > 0) {
                        MotionPreferences.setCells(getApplicationContext(), lacCodes);
                    } else if (baseStationIds.size() > 0) {
                        MotionPreferences.setCells(getApplicationContext(), baseStationIds);
                    }
                    telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_NONE);
                    stopSelf();
                }
            }, 60 * 5 * 1000);
        }
        return START_STICKY;
    }

    private class PhoneStateListener extends android.telephony.PhoneStateListener {

        @Override
        public void onCellLocationChanged(CellLocation location) {
            log.debug("onCellLocationChanged " + location);
            if (location instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
                int baseStationId = cdmaLocation.getBaseStationId();
                // -1 means the base station id is unknown.
                if (baseStationId != -1){
                    baseStationIds.add(String.valueOf(baseStationId));
                }
            } else if (location instanceof GsmCellLocation) {
                GsmCellLocation gsmLocation = (GsmCellLocation) location;
                int gsmLac = gsmLocation.getLac();
                // A LAC is a 16-bit value, so only values up to 65535 are kept; -1 marks an
                // unknown LAC.
                if (gsmLac != -1 && gsmLac <= 65535) {
                    lacCodes.add(String.valueOf(gsmLac));
                }
            }
        }
    }
}
