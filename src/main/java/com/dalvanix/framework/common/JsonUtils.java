/*
 * Builds one shared Gson instance when JsonUtils is first constructed. That instance writes boxed
 * Double and Float values as strings with exactly two decimal places, and getGson hands it out.
 */
package com.dalvanix.framework.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class JsonUtils {

    /**
     * Static, so every JsonUtils object returns the same configured Gson once the first
     * constructor has run.
     */
    private static Gson gson;

    public JsonUtils() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Double.class,
                    new JsonSerializer<Double>() {

                        @Override
                        public JsonElement serialize(Double d, Type type,
                                                     JsonSerializationContext context) {
                            // The pattern keeps at least one integer digit and two decimals, with
                            // no grouping, so 0.5 becomes "0.50" and 1234.567 becomes "1234.57".
                            // Locale.ROOT fixes the decimal separator as a dot whatever the device
                            // locale.
                            DecimalFormat format = new DecimalFormat("##0.00",
                                    DecimalFormatSymbols.getInstance(Locale.ROOT));
                            format.setRoundingMode(RoundingMode.HALF_UP);
                            String temp = format.format(d);
                            // Returned as a string primitive, so the JSON output carries quoted
                            // text such as "3.10" rather than a number.
                            return new JsonPrimitive(temp);
                        }
                    });
            gsonBuilder.registerTypeAdapter(Float.class,
                    new JsonSerializer<Float>() {

                        @Override
                        public JsonElement serialize(Float d, Type type,
                                                     JsonSerializationContext context) {
                            DecimalFormat format = new DecimalFormat("##0.00",
                                    DecimalFormatSymbols.getInstance(Locale.ROOT));
                            format.setRoundingMode(RoundingMode.HALF_UP);
                            String temp = format.format(d);
                            return new JsonPrimitive(temp);
                        }
                    });
            gson = gsonBuilder.create();
        }
    }

    public Gson getGson() {
        return gson;
    }
}
