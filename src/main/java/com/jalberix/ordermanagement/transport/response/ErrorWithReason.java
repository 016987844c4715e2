/*
 * An error code with an optional reason text that can travel in a Parcel; the code field is public
 * and is set directly by the response classes.
 */
package com.jalberix.ordermanagement.transport.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorWithReason implements Parcelable{
    public int code;
    private String reason;

    public static final Creator<ErrorWithReason> CREATOR = new Creator<ErrorWithReason>() {
        @Override
        public ErrorWithReason createFromParcel(Parcel source) {
            return new ErrorWithReason(source);
        }

        @Override
        public ErrorWithReason[] newArray(int size) {
            return new ErrorWithReason[size];
        }
    };

    public String getReason() {
        return reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written code first, then reason; the Parcel constructor reads them in that
        // same order, and both must stay in step.
        dest.writeInt(this.code);
        dest.writeString(this.reason);
    }

    public ErrorWithReason(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    /**
     * Code-only errors get an empty reason, not null.
     */
    public ErrorWithReason(int code) {
        this.code = code;
        this.reason = "";
    }

    private ErrorWithReason(Parcel in) {
        this.code = in.readInt();
        this.reason = in.readString();
    }

}
