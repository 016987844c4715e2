/*
 * Turns one stored LocationEntity into a PacketBlocksBuilder holding its position, optional extra
 * fields, any attached file and extra JSON parameters. The PositionalData switches decide which
 * optional blocks appear. startUnloader runs a one-shot BlackBoxUnloader with waiting mode and
 * error broadcasts turned off.
 */
package com.jalberix.wiatag.core.connection;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import com.jalberix.wiatag.core.database.LocationsContract;
import com.jalberix.wiatag.core.model.LocationEntity;
import com.jalberix.wiatag.core.protocol.LbsBlock;
import com.jalberix.wiatag.core.protocol.PacketBlocksBuilder;
import com.jalberix.wiatag.core.protocol.PositionBlock;
import com.jalberix.wiatag.core.util.CoreUtils;

public class PacketSender {

    static PacketBlocksBuilder buildBlocks(LocationEntity locationEntity,
                                           PositionalData positionalData) {
        // The packet id starts as the entity timestamp in seconds, so 1500000 ms gives 1500. For
        // non-internal entities with a location, it is replaced by the fix time.
        PacketBlocksBuilder message = new PacketBlocksBuilder().setPacketId(
                (int) (locationEntity.getTimestamp() / 1000));

        if (locationEntity.getLocation() != null) {
            Location location = locationEntity.getLocation();
            // m/s to km/h
            short speed = (short) (location.getSpeed() * 3.6);

            // Speeds outside 0 to 1200 km/h are sent as 0. For example, 10 m/s becomes 36, while a
            // negative value becomes 0.
            short speedShort = speed >= 0 && speed <= 1200 ? speed : 0;
            int course = (int) location.getBearing();
            // The cast binds before the comparison, so the bearing truncated to short is what gets
            // tested. Negative values become 0.
            short courseInt = (short) course >= 0 ? (short) course : 0;

            message.setPosition(new PositionBlock(location.getLongitude(), location.getLatitude(),
                                                  location.getAltitude(),
                                                  speedShort,
                                                  courseInt,
                                                  (byte) CoreUtils.getAccuracyLevel(
                                                          location.getAccuracy())));

            if (!locationEntity.hasFlag(LocationsContract.LocationFlags.INTERNAL)) {
                message.setPacketId((int) (location.getTime() / 1000));
            }
        }

        if (positionalData != null) {
            if (positionalData.lbsEnabled && locationEntity.getLbsPayload() != null) {
                message.setLbs(new LbsBlock(locationEntity.getLbsPayload()));
            }
            if (positionalData.providerEnabled && locationEntity.getLocation() != null) {
                message.setText(
                        locationEntity.getLocation()
                                      .getProvider());
            }
            if (positionalData.accuracyEnabled && locationEntity.getLocation() != null) {
                message.setAccuracy(locationEntity.getLocation()
                                                  .getAccuracy());
            }

            // Battery is sent only when its byte value lies between 0 and 100, so a stored -1 is
            // left out.
            byte batteryLevel = (byte) locationEntity.getBatteryLevel();

            if (positionalData.batteryEnabled && batteryLevel >= 0 && batteryLevel <= 100) {
                message.setCode(batteryLevel);
            }

            // With wifiEnabled, stored params JSON takes precedence. The pair from settings is
            // used only when no params were stored.
            if (positionalData.wifiEnabled) {
                if (locationEntity.getParams() != null && !locationEntity.getParams()
                                                                 .isEmpty()) {
                    CoreUtils.fillFromJson(locationEntity.getParams(), message);
                } else {
                    Pair<String, String> pair = positionalData.pair;
                    if (pair != null)
                        message.putString(pair.first, pair.second);
                }
            }

            // A mock status of -1 is skipped, and no mc value is written.
            if (positionalData.cellEnabled && locationEntity.getMockStatus() != -1) {
                message.putInt("mc", locationEntity.getMockStatus());
            }
        }

        if (locationEntity.hasFlag(4)) {
            message.enableFlag();
        }

        if (locationEntity.getFile() != null && locationEntity.getFile()
                                                        .exists() && locationEntity.getFile()
                                                                                   .isFile()) {
            // A file that cannot be read is logged, and the message is still returned without it.
            try {
                message.setBytes(locationEntity.getFile()
                                               .getName(),
                                 CoreUtils.readFile(locationEntity.getFile()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Extra params are applied last, after every other block.
        if (locationEntity.getExtraParams() != null && !locationEntity.getExtraParams()
                                                         .isEmpty()) {
            CoreUtils.fillFromJson(locationEntity.getExtraParams(), message);
        }

        return message;
    }

    public static void startUnloader(final Context context, AuthData authData,
                                     PositionalData positionalData,
                                     PacketSenderHandler handler) {
        // The instance is not kept, so the caller learns the result only through handler.
        new BlackBoxUnloader(context, authData, positionalData, false, false, handler);
    }

}
