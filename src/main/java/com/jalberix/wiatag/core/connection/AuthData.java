/*
 * Holds the settings for one server session (host, port, unit id, password and a few flags) as
 * immutable fields, and passes them between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.jalberix.wiatag.core.connection;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthData implements Parcelable {
    public final String host;
    public final int port;
    public final String uniqueId;
    public final String password;
    public final boolean roamingEnabled;
    public final boolean extraFlag;
    public final int extraInt;

    public AuthData(String host, int port, String uniqueId, String password, boolean roamingEnabled,
                    boolean extraFlag, int extraInt) {
        this.host = host;
        this.port = port;
        this.uniqueId = uniqueId;
        this.password = password;
        this.roamingEnabled = roamingEnabled;
        this.extraFlag = extraFlag;
        this.extraInt = extraInt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is host, port, uniqueId, password, extraInt, then both booleans packed into
     * one two-element array. This differs from the declaration order, and the Parcel constructor
     * reads in exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeInt(port);
        dest.writeString(uniqueId);
        dest.writeString(password);
        dest.writeInt(extraInt);
        dest.writeBooleanArray(new boolean[]{roamingEnabled, extraFlag});
    }


    public static final Creator<AuthData> CREATOR = new Creator<AuthData>() {

        @Override
        public AuthData createFromParcel(Parcel source) {
            return new AuthData(source);
        }

        @Override
        public AuthData[] newArray(int size) {
            return new AuthData[size];
        }
    };

    AuthData(Parcel parcel) {
        host = parcel.readString();
        port = parcel.readInt();
        uniqueId = parcel.readString();
        password = parcel.readString();
        extraInt = parcel.readInt();

        // Sized to two to match the array that writeToParcel writes, because readBooleanArray
        // needs a destination of the written length.
        boolean[] btmp = new boolean[2];

        parcel.readBooleanArray(btmp);

        roamingEnabled = btmp[0];
        extraFlag = btmp[1];
    }
}
