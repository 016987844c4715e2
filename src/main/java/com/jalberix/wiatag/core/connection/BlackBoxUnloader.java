/*
 * Uploads the unsent locations in the local database to the server over one TCP session and
 * reports the result through a PacketSenderHandler. The constructor checks network and roaming,
 * then connects, and onConnected sends the credentials. An accepted reply starts uploadPending,
 * and each type 5 acknowledgement marks rows as sent and fetches the next batch until none are
 * left. finishUnloading then either disconnects and reports success or, with waitingEnabled, stays
 * connected in waitingMode so a later uploadPending call can resume.
 */
package com.jalberix.wiatag.core.connection;

import android.content.Context;
import android.content.Intent;

import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.database.LocationsContract;
import com.jalberix.wiatag.core.model.LocationEntity;
import com.jalberix.wiatag.core.protocol.NettyClient;
import com.jalberix.wiatag.core.protocol.NettyClientApi;
import com.jalberix.wiatag.core.protocol.NettyClientObserver;
import com.jalberix.wiatag.core.protocol.Packet;
import com.jalberix.wiatag.core.protocol.ServerCommandHandler;
import com.jalberix.wiatag.core.util.CoreUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class BlackBoxUnloader implements NettyClientObserver {
    private final NettyClientApi client;
    private final AuthData authData;
    private final PositionalData positionalData;
    private final PacketSenderHandler handler;
    private final Context context;
    boolean notifyErrors;
    /**
     * Holds the batch most recently read by uploadPending. A type 5 reply marks its first entries
     * as sent, so it must still be the batch that was just sent.
     */
    private List<LocationEntity> locations;
    private Logger logger = LoggerFactory.getLogger(BlackBoxUnloader.class.getSimpleName());
    /**
     * Set after a full upload when waitingEnabled holds. ConnectionService reads it to decide
     * whether a new start command should call uploadPending.
     */
    boolean waitingMode = false;
    private final boolean waitingEnabled;


    public BlackBoxUnloader(Context context, AuthData authData,
                            PositionalData positionalData,
                            boolean waitingEnabled, boolean notifyErrors, PacketSenderHandler handler) {

        this.authData = authData;
        this.positionalData = positionalData;
        this.notifyErrors = notifyErrors;
        this.context = context;
        this.handler = handler;
        this.waitingEnabled = waitingEnabled;

        // The handler gets code 1 when there is no network, or code 2 when the device is roaming
        // and roaming is not allowed. In both cases client stays null and no server callback
        // follows.
        if (CoreUtils.isNetworkAvailable(context)) {
            if (CoreUtils.isRoaming(context) && !authData.roamingEnabled) {
                handler.onFailure((byte) 2);
                logger.debug("Black box unloader - data sending in roaming disabled");
                client = null;
            } else {
                logger.debug("Black box unloader - start connecting to server");
                client = new NettyClient();
                client.connect(authData.host, authData.port, this, new ServerCommandHandler() {
                    @Override
                    public void handleCommand(String command) {
                        Intent intent = new Intent("com.jalberix.wiatag.NEW_TCP_COMMAND");
                        intent.putExtra("server_tcp_command_extra", command);
                        context.sendBroadcast(intent);
                    }
                });
            }
        } else {
            handler.onFailure((byte) 1);
            logger.debug("Black box unloader - no network connection");
            client = null;
        }
    }

    private void finishUnloading() {
        Intent intent = new Intent();
        intent.setAction("action_update_state");
        context.sendBroadcast(intent);

        // With waiting enabled the connection stays open and the handler gets no onSuccess, so the
        // owner decides when to disconnect.
        if (waitingEnabled) {
            waitingMode = true;
            logger.debug("Black box unloader - go to waiting mode");
        } else {
            logger.debug("Black box unloader - exit from waiting mode");
            client.disconnect();
            handler.onSuccess();
        }
    }

    /**
     * Encodes up to 255 entries into one compressed packet while the running total stays below
     * 10485760 bytes. An entry that pushes the total over the cap ends the batch if it is under
     * the cap on its own, so it goes into the next round. An entry over the cap by itself is
     * deleted from the database. Example: totals of 4 MB and 8 MB, then a 3 MB entry reaching 11
     * MB, sends two entries.
     */
    private void sendBatch(List<LocationEntity> locationEntities) {

        int maxSize = locationEntities.size() <= 255 ? locationEntities.size() : 255;

        List<byte[]> array = new ArrayList<>();

        int size = 0;

        for (int i = 0; i < maxSize; i++) {
            byte[] bytes = PacketSender.buildBlocks(locationEntities.get(i),
                                                    positionalData).encode();

            size += bytes.length;

            if (size < 10485760) {
                array.add(bytes);
            } else {
                if (bytes.length < 10485760) {
                    break;
                }

                logger.debug("Black box unloader - message is too big for sending, delete it from db");
                DatabaseManager.getInstance(context)
                               .deleteById(locationEntities.get(i).getId());
            }
        }

        Packet packet = new Packet.CompressedBatchDataBuilder().setBatchData(array).build();
        logger.debug("Black box unloader - sending compressed batch packet with length " + size);
        client.sendPacket(packet);
    }

    @Override
    public void onConnectFailed() {
        handler.onFailure((byte) 3);
        logger.debug("Black box unloader - failed to connect");

        if (notifyErrors) {
            Intent intent = new Intent("com.jalberix.wiatag.BG_ERROR");
            intent.putExtra("bg_connection_error", 1);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onDisconnected() {
        logger.debug("Black box unloader - on disconnected");
    }

    @Override
    public void onConnected() {
        logger.debug("Black box unloader - connected to server");

        if (notifyErrors) {
            Intent intent = new Intent("com.jalberix.wiatag.BG_ERROR");
            intent.putExtra("bg_connection_error", 0);
            context.sendBroadcast(intent);
        }

        Packet.AuthBuilder authBuilder = new Packet.AuthBuilder();
        Packet authPacket = authBuilder.setCredentials(authData.uniqueId,
                                                       authData.password)
                                       .build();
        client.sendPacket(authPacket);
    }

    @Override
    public void onSendFailed() {
        logger.debug("Black box unloader - failed to send");
        client.disconnect();
        handler.onFailure((byte) 4);
    }

    @Override
    public void onPacketReceived(Packet packet) {
        // Replies of type 1 or 7 are checked for credential errors. Result code 0 starts the
        // upload; any other code disconnects and reports 5 for an unknown unique id, 6 for a wrong
        // password, or 4 otherwise.
        if (packet.getType() == 1 || packet.getType() == 7) {
            if (packet.getResultCode() == 0) {
                uploadPending();
            } else {
                client.disconnect();

                int errorType = 0;

                if (packet.getPacketResult() == Packet.PacketResult.ErrorNoSuchUnit) {
                    handler.onFailure((byte) 5);
                    logger.debug("Black box unloader - invalid unique id");
                    errorType = 1;
                } else if (packet.getPacketResult() == Packet.PacketResult.ErrorIncorrectPassword) {
                    handler.onFailure((byte) 6);
                    errorType = 2;
                    logger.debug("Black box unloader - incorrect password");
                } else {
                    handler.onFailure((byte) 4);
                    logger.debug("Black box unloader - failed to send");
                }

                if (notifyErrors) {
                    Intent intent = new Intent("com.jalberix.wiatag.BG_ERROR");
                    intent.putExtra("bg_credentials_error", errorType);
                    context.sendBroadcast(intent);
                }
            }
        } else if (packet.getType() == 5) {
            // the result code holds the number of accepted messages
            int n = Math.min(CoreUtils.toUnsigned(packet.getResultCode()), locations.size());
            // Only the first n entries are marked, where n is the unsigned count capped at the
            // batch size. For example, a count of 200 for a 255-entry batch leaves 55 unsent, and
            // uploadPending fetches them again.
            for (int i = 0; i < n; i++) {
                locations.get(i).setFlags(locations.get(i).getFlags() | LocationsContract.LocationFlags.SENT);
            }

            // Flags are persisted before the next fetch; otherwise getUnsent would return the same
            // rows again.
            DatabaseManager.getInstance(context).updateFlags(locations);
            uploadPending();
        } else {
            client.disconnect();
            handler.onFailure((byte) 4);
            logger.debug("Black box unloader - failed to send, unknown packet type");
        }
    }

    /**
     * Does nothing when the constructor never created a client, as after a network or roaming
     * failure.
     */
    void forceDisconnect() {
        if (client != null) {
            logger.debug("Black box unloader - force disconnecting");
            client.disconnect();
        }
    }

    /**
     * Clears waitingMode and asks for at most 255 unsent rows, matching the per-packet cap in
     * sendBatch. An empty result ends the unload through finishUnloading.
     */
    void uploadPending() {
        waitingMode = false;

        locations = DatabaseManager.getInstance(context)
                                   .getUnsent(255);

        if (locations.size() > 0) {
            sendBatch(locations);
        } else {
            finishUnloading();
        }
    }
}
