/*
 * Carries the switches that choose which optional blocks PacketSender adds to each message, plus a
 * fallback string pair and an integer code. It passes them between components as a Parcelable.
 */
package com.jalberix.wiatag.core.connection;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

public class PositionalData implements Parcelable {
    public final boolean lbsEnabled;
    public final boolean providerEnabled;
    public final boolean accuracyEnabled;
    public final boolean batteryEnabled;
    public final int code;
    private boolean enabled;
    public final Pair<String, String> pair;
    public final boolean wifiEnabled;
    public final boolean cellEnabled;

    public PositionalData(boolean lbsEnabled, boolean providerEnabled, boolean accuracyEnabled,
                          boolean batteryEnabled, Pair<String, String> pair, Integer code,
                          boolean wifiEnabled, boolean cellEnabled) {
        this.lbsEnabled = lbsEnabled;
        this.providerEnabled = providerEnabled;
        this.accuracyEnabled = accuracyEnabled;
        this.batteryEnabled = batteryEnabled;
        this.pair = pair;
        this.wifiEnabled = wifiEnabled;
        this.cellEnabled = cellEnabled;
        if (code == null) {
            this.code = -1;
        } else {
            this.code = code;
        }
    }

    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven flags in this exact order. The Parcel constructor reads them by index, so
        // adding a field means changing both sides and the array size of 7.
        dest.writeBooleanArray(new boolean[]{lbsEnabled, providerEnabled, accuracyEnabled, batteryEnabled, wifiEnabled, cellEnabled, enabled});
        if (pair != null) {
            dest.writeStringArray(new String[]{pair.first, pair.second});
        } else {
            // A null pair still writes two entries, so the reader's fixed two-element array lines
            // up.
            dest.writeStringArray(new String[]{null, null});
        }
        // Written as code plus one and read back minus one, so the default -1 travels as 0 and
        // returns as -1.
        dest.writeInt(code + 1);
    }

    public static final Creator<PositionalData> CREATOR = new Creator<PositionalData>() {

        @Override
        public PositionalData createFromParcel(Parcel source) {
            return new PositionalData(source);
        }

        @Override
        public PositionalData[] newArray(int size) {
            return new PositionalData[size];
        }
    };

    PositionalData(Parcel parcel) {
        boolean[] btmp = new boolean[7];

        parcel.readBooleanArray(btmp);

        String[] stmp = new String[2];

        parcel.readStringArray(stmp);

        lbsEnabled = btmp[0];
        providerEnabled = btmp[1];
        accuracyEnabled = btmp[2];
        batteryEnabled = btmp[3];
        wifiEnabled = btmp[4];
        cellEnabled = btmp[5];

        enabled = btmp[6];

        code = parcel.readInt() - 1;

        // A pair comes back only if both strings are non-null, so a pair holding one null element
        // is read back as null.
        if (stmp[0] != null && stmp[1] != null) {
            pair = new Pair<>(stmp[0], stmp[1]);
        } else {
            pair = null;
        }
    }
}
