/*
 * Turns the short type code from a push message into a MessageType. A null code stands for a plain
 * chat message, and each known code maps through a fixed table.
 */
package com.jalberix.ordermanagement.fcm;

import com.jalberix.ordermanagement.display.Converter;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.HashMap;

final public class StringToMessageTypeConverter implements Converter<String, MessageType> {

    /**
     * Built with Kotlin's hashMapOf and to helpers, one pair per code, for example "crR" to
     * NEW_ROUTE.
     */
    private final HashMap<String, MessageType> typesByCode = MapsKt.hashMapOf(
            TuplesKt.to("upR", MessageType.UPDATE_ROUTE),
            TuplesKt.to("crR", MessageType.NEW_ROUTE),
            TuplesKt.to("delR", MessageType.CANCEL_ROUTE),
            TuplesKt.to("updC", MessageType.UPDATE_CLIENT),
            TuplesKt.to("attO", MessageType.ATTACH_FILE),
            TuplesKt.to("detO", MessageType.DETACH_FILE),
            TuplesKt.to("updG", MessageType.UPDATE_GOODS),
            TuplesKt.to("vtD", MessageType.VIOLATION_DELIVERY),
            TuplesKt.to("utD", MessageType.VIOLATION_UNLOADING),
            TuplesKt.to("trk", MessageType.VIOLATION_ROUTE),
            TuplesKt.to("skp", MessageType.MISS_ORDER),
            TuplesKt.to("stO", MessageType.MISS_ORDER_STATUS));

    @Override
    public MessageType convert(String value) {
        if (value == null) {
            // A missing type is treated as a chat message, so NEW_MESSAGE has no entry in the
            // table.
            return MessageType.NEW_MESSAGE;
        }
        // A code not in the table, including a case variant such as "UPR", returns null, so
        // callers must handle a null result.
        return this.typesByCode.get(value);
    }
}
