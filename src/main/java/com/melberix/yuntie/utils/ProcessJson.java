/*
 * Helps with Gson in two ways. processMyJson parses a JSON string into an instance of the given
 * class using a default Gson. StringConverter is a String adapter that writes null strings as the
 * empty string and reads any JSON primitive back in its string form.
 */
package com.melberix.yuntie.utils;

import android.renderscript.Type;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class ProcessJson {
    public static Object processMyJson(String json, Class<?> clazz){
        Gson gson = new Gson();

        return gson.fromJson(json, clazz);
    }



    public static class StringConverter implements
            JsonSerializer<String>, JsonDeserializer<String> {

        public String deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {

            return json.getAsJsonPrimitive().getAsString();
        }

        public JsonElement serialize(String src, java.lang.reflect.Type typeOfSrc,
                                     JsonSerializationContext context)
        {
            // Null becomes "" on output, so a null field comes back as an empty string rather than
            // null.
            return src == null ? new JsonPrimitive("") : new JsonPrimitive(src
                    .toString());  /*替换成空字符串*/
        }

        /**
         * An object, array or JSON null element makes getAsJsonPrimitive throw instead of
         * returning a value.
         */
        public String deserialize(JsonElement json, java.lang.reflect.Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {

            return json.getAsJsonPrimitive().getAsString();
        }

    }
}
