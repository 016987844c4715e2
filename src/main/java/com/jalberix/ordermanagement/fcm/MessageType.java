package com.jalberix.ordermanagement.fcm;

/**
 * The trailing comments give the wire code for each value; StringToMessageTypeConverter holds the
 * actual mapping and must be kept in step.
 */
public enum MessageType {


    UPDATE_ROUTE(), //upR
    NEW_ROUTE(), //crR
    CANCEL_ROUTE(), //delR
    UPDATE_CLIENT(), //updC
    ATTACH_FILE(), //attO
    DETACH_FILE(), //detO
    UPDATE_GOODS(), //updG
    VIOLATION_DELIVERY(), // vtD
    VIOLATION_UNLOADING(), // utD
    VIOLATION_ROUTE(), // trk
    MISS_ORDER(), // skp
    MISS_ORDER_STATUS(), // stO
    /**
     * Has no wire code; chosen only when the type string is null.
     */
    NEW_MESSAGE() //null
}
