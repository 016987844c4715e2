/*
 * Gson type token for LinkedHashMap<String, String>, which JsonMapConverter uses to keep the map's
 * generic type when parsing.
 */
package com.jalberix.ordermanagement.db;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

public final class MapTypeToken extends TypeToken<LinkedHashMap<String, String>> {
    MapTypeToken() {
    }
}
