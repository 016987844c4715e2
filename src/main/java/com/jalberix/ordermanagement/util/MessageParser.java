package com.jalberix.ordermanagement.util;

import com.jalberix.ordermanagement.fcm.MessageParams;

import java.lang.reflect.Type;

public class MessageParser {

    public static MessageParams parseMessageParams (String json) {
        // String fields keep non-primitive JSON values as their raw JSON text
        return new c.b.c.g_2 ()
                .c (String.class, new c.b.c.k<String> () {
                    @Override
                    public String a (c.b.c.l json, Type type, c.b.c.j context) {
                        // Primitive JSON values give their plain value; objects and arrays keep
                        // their JSON text.
                        return json.x () ? json.r () : json.toString ();
                    }
                })
                .b ()
                .h (json, new c.b.c.b0.a_2<MessageParams> () {
                }.e ());
    }
}
