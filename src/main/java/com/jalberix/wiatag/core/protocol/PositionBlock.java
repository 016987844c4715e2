package com.jalberix.wiatag.core.protocol;

import java.nio.ByteBuffer;

/**
 * Position of one message: longitude, latitude and altitude as doubles, speed in km/h and course
 * as 16-bit values, and the accuracy level as one byte (29 bytes, big-endian).
 */
public class PositionBlock {
    private final double longitude;
    private final double latitude;
    private final double altitude;
    private final short speed;
    private final short course;
    private final byte accuracyLevel;

    public PositionBlock(double longitude, double latitude, double altitude, short speed, short course,
                         byte accuracyLevel) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.speed = speed;
        this.course = course;
        this.accuracyLevel = accuracyLevel;
    }

    public byte[] toBytes() {
        // 29 bytes = 3 doubles of 8 + 2 shorts of 2 + 1 byte. ByteBuffer is big-endian by default,
        // so the order of the puts is the wire order.
        return ByteBuffer.allocate(29)
                .putDouble(longitude)
                .putDouble(latitude)
                .putDouble(altitude)
                .putShort(speed)
                .putShort(course)
                .put(accuracyLevel)
                .array();
    }
}
