/*
 * Converts objects to and from JSON text with a default Gson built per call; fromJson returns null
 * when the text is not a JSON object.
 */
package com.prirera.interact.helpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetsHelper {

    @Nullable
    public static <T> T fromJson(String json, Type type) {
        Gson g = new GsonBuilder().create();

        T t = null;
        try {
            // Parsed with org.json first, so a JSON array or bare value fails here and yields
            // null.
            new JSONObject(json);
            t = g.fromJson(json, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return t;
    }

    public static String toJson(Object src) {
        Gson g = new GsonBuilder().create();
        return g.toJson(src);
    }


}
