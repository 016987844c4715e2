/*
 * Room type converter that stores a LinkedHashMap<String, String> as JSON text and reads it back;
 * a null map and null text each convert to null.
 */
package com.jalberix.ordermanagement.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;

import java.util.LinkedHashMap;

public final class JsonMapConverter {

    @TypeConverter
    public final String toJson(LinkedHashMap<String, String> customFields){
        if(customFields != null){
            return new Gson().toJsonTree(customFields).toString();
        }

        return null;

    }

    @TypeConverter
    public final LinkedHashMap<String, String> fromJson(String json){
        if(json != null){
            return new Gson().fromJson(json, new MapTypeToken().getType());
        }

        return null;
    }
}
