/*
 * Holds one shared Gson instance, built once when the class loads, with two settings: byte arrays
 * and their subtypes map to Base64 strings, and dates use a fixed pattern. The nested adapter does
 * the Base64 work in both directions.
 */
package com.valdabex.ccrcellsstatus.common.communication.dto;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * helper class for GSON
 */
public class GsonHelper {

    public final static Gson customGson = getCustomGson();

    private static Gson getCustomGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter());
        // The trailing 'Z' is quoted, so it is written and expected as a literal character. The
        // pattern itself converts no time zone.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        return gsonBuilder.create();
    }

    private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // NO_WRAP on both sides keeps the string on one line, so what serialize writes decodes
            // back to the same bytes.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }
        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }

}
