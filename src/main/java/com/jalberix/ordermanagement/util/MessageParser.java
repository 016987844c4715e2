/*
 * Turns a JSON payload into MessageParams with a Gson built fresh on each call, with a String
 * adapter registered so that scalar values bound to String fields come back as text, e.g. 42 as
 * "42" and true as "true".
 */
package com.jalberix.ordermanagement.util;

import com.jalberix.ordermanagement.fcm.MessageParams;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MessageParser {

    public static MessageParams parseMessageParams (String json) {
        // String fields keep non-primitive JSON values as their raw JSON text
        return new GsonBuilder ()
                .registerTypeAdapter (String.class, new JsonDeserializer<String> () {
                    @Override
                    public String deserialize (JsonElement json, Type type, JsonDeserializationContext context) {
                        // An object such as {"a":1} reaches the field as that exact JSON text.
                        return json.isJsonPrimitive () ? json.getAsString () : json.toString ();
                    }
                })
                .create ()
                .fromJson (json, new TypeToken<MessageParams> () {
                }.getType ());
    }
}
