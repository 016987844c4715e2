/*
 * Static helpers the tracker uses to read device state and turn it into message data: connection
 * and roaming from the active network, battery percent from the sticky battery broadcast, nearby
 * cells from the telephony service, an accuracy level from a location radius, JSON values copied
 * into a PacketBlocksBuilder, and a file's whole contents. The methods share no state and may be
 * called in any order. The Context-based ones report an absent network, battery intent or cell
 * list as false, -1 or null; readFile instead throws IOException.
 */
package com.jalberix.wiatag.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.jalberix.wiatag.core.protocol.LbsBlock;
import com.jalberix.wiatag.core.protocol.PacketBlocksBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public final class CoreUtils {
    private CoreUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // No active network gives false, and an active one counts only once it is connected, not
        // while it is still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isRoaming(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no active network this also gives false, so callers cannot tell not roaming from no
        // network.
        return networkInfo != null && networkInfo.isRoaming();
    }

    public static int toUnsigned(byte value) {
        // Masking widens a signed byte to 0..255; for example the byte 0xF0, which Java reads as
        // -16, becomes 240.
        return value & 0xFF;
    }

    /**
     * Accuracy level sent with a position: the accuracy radius in metres in steps of 5 m (an HDOP
     * like value), 0 when unknown, at most 255.
     */
    public static int getAccuracyLevel(float accuracy) {
        // Rounds up to whole 5 m steps: 12 m gives ceil(2.4) = 3 and 5 m gives 1. A 2000 m radius
        // would give 400, so it is capped at 255 to fit the one-byte accuracy field of
        // PositionBlock.
        return (int) Math.min(255, Math.ceil(accuracy / 5f));
    }

    /**
     * Puts every value of a JSON object as a message parameter: whole numbers as int params,
     * anything else as text.
     */
    public static void fillFromJson(String json, PacketBlocksBuilder builder) {
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                // Only values the parser returned as Integer are sent as ints. A Long (a whole
                // number beyond int range), a Double, a Boolean, a nested object or array, or JSON
                // null all go through String.valueOf, so true is sent as the text true.
                if (value instanceof Integer) {
                    builder.putInt(key, (Integer) value);
                } else {
                    builder.putString(key, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            // An unparsable string fails in the JSONObject constructor, before the loop, so it is
            // only logged and no parameter is added.
            e.printStackTrace();
        }
    }

    public static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The input is closed in finally even when a read fails. The output buffer lives in memory
        // and needs no closing, so the whole file must fit in the heap.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Battery charge in percent from the sticky battery broadcast, or -1 when unknown.
     */
    public static int getBatteryLevel(Context context) {
        // With a null receiver nothing is registered; the call only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing extra reads as -1, and a zero scale would divide by zero below, so both give
        // -1.
        if (level < 0 || scale <= 0) {
            return -1;
        }
        // Integer division truncates: level 45 of scale 50 gives 90, and 2 of 3 gives 66.
        return level * 100 / scale;
    }

    /**
     * The GSM, WCDMA and LTE cells the phone sees, with signal strengths; null when there are none
     * or cell info is not permitted.
     */
    public static LbsBlock getLbsBlock(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cells;
        try {
            // getAllCellInfo throws SecurityException without location permission. That case, a
            // missing service and a null list all give null.
            cells = telephonyManager == null ? null : telephonyManager.getAllCellInfo();
        } catch (SecurityException e) {
            return null;
        }
        if (cells == null) {
            return null;
        }
        // Each entry holds cell id, area code, signal in dBm, mcc and mnc, in that order.
        List<int[]> found = new ArrayList<>();
        int mcc = 0;
        int mnc = 0;
        for (CellInfo cell : cells) {
            int[] entry = null;
            // Only GSM, WCDMA and LTE cells are read, and any other CellInfo subtype is skipped.
            // For LTE, the CI and TAC take the places of cell id and area code.
            if (cell instanceof CellInfoGsm) {
                CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
                entry = new int[]{id.getCid(), id.getLac(), ((CellInfoGsm) cell).getCellSignalStrength().getDbm(), id.getMcc(), id.getMnc()};
            } else if (cell instanceof CellInfoWcdma) {
                CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
                entry = new int[]{id.getCid(), id.getLac(), ((CellInfoWcdma) cell).getCellSignalStrength().getDbm(), id.getMcc(), id.getMnc()};
            } else if (cell instanceof CellInfoLte) {
                CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
                entry = new int[]{id.getCi(), id.getTac(), ((CellInfoLte) cell).getCellSignalStrength().getDbm(), id.getMcc(), id.getMnc()};
            }
            if (entry != null) {
                // The operator codes come from the first cell kept; the mcc and mnc of later cells
                // are stored in their entries but never used.
                if (found.isEmpty()) {
                    mcc = entry[3];
                    mnc = entry[4];
                }
                found.add(entry);
            }
        }
        // When every cell was of a skipped type the list is empty, and the result is null just as
        // with no cells at all.
        if (found.isEmpty()) {
            return null;
        }
        // Splits the entries into parallel arrays, so index i in each array refers to the same
        // cell, in the order the telephony service listed them.
        int[] cellIds = new int[found.size()];
        int[] areaCodes = new int[found.size()];
        int[] signalStrengths = new int[found.size()];
        for (int i = 0; i < found.size(); i++) {
            cellIds[i] = found.get(i)[0];
            areaCodes[i] = found.get(i)[1];
            signalStrengths[i] = found.get(i)[2];
        }
        return new LbsBlock(cellIds, mcc, mnc, areaCodes, null, signalStrengths);
    }
}
