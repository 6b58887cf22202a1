/*
 * Builds Gson instances to convert objects to and from JSON text, and parses raw strings into
 * org.json objects. A new Gson is built on every call. getPrettyGson's no-argument form disables
 * HTML escaping and pretty-prints; the modifiers form only excludes fields. ListOfJson supplies a
 * List<T> type at runtime so that toList can deserialize into a list of a given class.
 */
package com.rennemex.hangzhou.cooperative.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtil {

    public static Gson getPrettyGson() {
        // With HTML escaping off, characters such as < and & are written as they are instead of as
        // unicode escapes.
        return new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    }

    public static Gson getPrettyGson(int modifiers) {
        // modifiers is a java.lang.reflect.Modifier bitmask, for example Modifier.TRANSIENT |
        // Modifier.STATIC. This builder has no pretty printing.
        return new GsonBuilder().excludeFieldsWithModifiers(modifiers).create();
    }

    public static String Object2Json2(Object obj) {
        return getPrettyGson().toJson(obj);
    }

    public static String Object2Json2(Object obj, int modifiers) {
        return getPrettyGson(modifiers).toJson(obj);
    }

    public static <T> T json2T(String json, Class<T> tClass) {
        return getPrettyGson().fromJson(json, tClass);
    }

    public static <T> List<T> json2Collection(String json, Type collectionType) {
        return getPrettyGson().fromJson(json, collectionType);
    }

    public static <T> List<T> toList(String json, Class<T> cls) {
        // Class<T> alone cannot express List<T> after type erasure, so ListOfJson gives Gson the
        // parameterized type.
        return getPrettyGson().fromJson(json, new ListOfJson<T>(cls));
    }

    public static JSONObject string2JSON(String response) {
        JSONObject jsonObjectResuest = null;
        try {
            // Text that is not valid JSON yields an empty JSONObject instead of an exception
            // reaching the caller.
            jsonObjectResuest = new JSONObject(response);
        } catch (JSONException ex) {
            ex.printStackTrace();
            jsonObjectResuest = new JSONObject();
        }
        return jsonObjectResuest;
    }

    public static class ListOfJson<T> implements ParameterizedType {
        private Class<?> wrapped;

        public ListOfJson(Class<T> wrapper) {
            this.wrapped = wrapper;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{wrapped};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            // A null owner marks List as a top-level type.
            return null;
        }
    }
}
