/*
 * Holds one recorded fix: an optional Android Location with its timestamp, battery level, bit
 * flags, encoded LBS bytes, two key-value parameter strings, an optional file and a mock status.
 * The first public constructor builds a fresh record from live inputs, and the second restores
 * every field exactly as given. Parcelable support lets the object be passed between components,
 * so writeToParcel and the private Parcel constructor must handle the fields in exactly the same
 * order. Flags and params can still change after construction through addFlag, setFlags and
 * addParam.
 */
package com.jalberix.wiatag.core.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.jalberix.wiatag.core.database.LocationsContract;
import com.jalberix.wiatag.core.protocol.LbsBlock;
import com.jalberix.wiatag.core.util.WiatagExternalUtils;

import java.io.File;

public class LocationEntity implements Parcelable {

    /**
     * Required by the Parcelable contract; the system looks it up by this exact name to rebuild
     * entities from a Parcel.
     */
    public static final Parcelable.Creator<LocationEntity> CREATOR = new Parcelable.Creator<LocationEntity>() {
        @Override
        public LocationEntity createFromParcel(Parcel source) {
            return new LocationEntity(source);
        }

        @Override
        public LocationEntity[] newArray(int size) {
            return new LocationEntity[size];
        }
    };
    /**
     * Zero until setId or the restoring constructor assigns it.
     */
    private long id;
    private Location location;
    private long timestamp = 0;
    private int flags = 0;
    private byte[] lbsPayload;
    private String params;
    private int batteryLevel;
    private File file;
    private String extraParams;
    private int mockStatus = -1;

    /**
     * Flag 2 and the given mock status are set only when location is non-null; otherwise mockStatus
     * stays -1. extraParams gets additionalParam and, for an index of zero or more, a
     * "<first>_index" entry. A non-null valuesCount goes into params under "beacon".
     */
    public LocationEntity(Location location, long timestamp, int batteryLevel, LbsBlock lbsBlock, Pair<String, String> additionalParam, int additionalParamIndex, int mockStatus, Integer valuesCount) {
        this.location = location;
        this.timestamp = timestamp;
        this.batteryLevel = batteryLevel;
        if (location != null) {
            addFlag(LocationsContract.LocationFlags.VALID);
            this.mockStatus = mockStatus;
        }
        if (lbsBlock != null) {
            // Only the byte form of the block is kept; the LbsBlock object itself is not stored.
            lbsPayload = lbsBlock.toBytes();
        }
        if (additionalParam != null) {
            extraParams = new WiatagExternalUtils.ParamsBuilder()
                    .putString(additionalParam.first, additionalParam.second)
                    .build().toString();
            // Example: additionalParam ("door", "open") with index 2 yields extraParams holding
            // key door with open and key door_index with 2; an index of -1 leaves only door.
            if (additionalParamIndex >= 0) {
                extraParams = new WiatagExternalUtils.ParamsBuilder(extraParams)
                        .putInt(additionalParam.first + "_index", additionalParamIndex)
                        .build().toString();
            }
        }
        if (valuesCount != null) {
            // params has not been assigned yet in this constructor, so the builder starts from a
            // null string.
            params = new WiatagExternalUtils.ParamsBuilder(params)
                    .putInt("beacon", valuesCount)
                    .build()
                    .toString();
        }
    }

    /**
     * Derives nothing and adds no flag; id, flags and mockStatus are all taken as passed in.
     */
    public LocationEntity(long id, Location location, long timestamp, int flags, byte[] lbsPayload, String params, int batteryLevel, File file, String extraParams, int mockStatus) {
        this.id = id;
        this.location = location;
        this.timestamp = timestamp;
        this.flags = flags;
        this.lbsPayload = lbsPayload;
        this.params = params;
        this.batteryLevel = batteryLevel;
        this.file = file;
        this.extraParams = extraParams;
        this.mockStatus = mockStatus;
    }

    /**
     * Bitwise OR, so repeated calls accumulate and adding a bit that is already set changes
     * nothing; example: flags 1 and addFlag(4) gives 5.
     */
    public void addFlag(int flag) {
        flags |= flag;
    }

    /**
     * Existing entries are carried through the builder, and the rebuilt string replaces params.
     */
    public void addParam(String key, int value) {
        params = new WiatagExternalUtils.ParamsBuilder(params)
                .putInt(key, value)
                .build()
                .toString();
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Autoboxes the primitive id, so the result is never null; an entity whose id was never set
     * reports 0.
     */
    public Long getId() {
        return id;
    }

    public File getFile() {
        return file;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format; it must match the Parcel constructor read for
        // read, or every later field is misread.
        dest.writeLong(this.id);
        dest.writeParcelable(this.location, 0);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.flags);
        dest.writeByteArray(this.lbsPayload);
        dest.writeString(this.params);
        dest.writeInt(batteryLevel);
        // Only the absolute path goes into the parcel; a null file stays null.
        dest.writeString(file == null ? null : file.getAbsolutePath());
        dest.writeString(extraParams);
        dest.writeInt(mockStatus);
    }

    /**
     * Used only by CREATOR; it reads fields in the order writeToParcel wrote them.
     */
    private LocationEntity(Parcel source) {
        this.id = source.readLong();
        // Uses this class's loader so the Location creator can be resolved.
        this.location = source.readParcelable(LocationEntity.class.getClassLoader());
        this.timestamp = source.readLong();
        this.flags = source.readInt();
        // createByteArray returns null when a null array was written, so a missing LBS payload
        // survives the round trip.
        this.lbsPayload = source.createByteArray();
        this.params = source.readString();
        this.batteryLevel = source.readInt();
        String filePath = source.readString();
        if (filePath != null) {
            file = new File(filePath);
        }
        this.extraParams = source.readString();
        this.mockStatus = source.readInt();
    }

    public byte[] getLbsPayload() {
        return lbsPayload;
    }

    public Location getLocation() {
        return location;
    }

    public int getMockStatus() {
        return mockStatus;
    }

    public String getParams() {
        return params;
    }

    public String getExtraParams() {
        return extraParams;
    }

    /**
     * True only when every bit of the argument is set: with flags 5, hasFlag(4) is true but
     * hasFlag(6) is false because 5 & 6 is 4.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    /**
     * Replaces all bits, unlike addFlag.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setId(long id) {
        this.id = id;
    }
}
