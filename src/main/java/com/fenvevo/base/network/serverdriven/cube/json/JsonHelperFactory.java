/*
 * One shared Gson-backed Parser turns an org.json object into a model by serializing it to text
 * first. Gson's parse errors become the checked JsonParsingException, whose message names the
 * target class.
 */
package com.fenvevo.base.network.serverdriven.cube.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

/** Reads server JSON objects into model classes (their fields named by @SerializedName). */
public final class JsonHelperFactory {

    /** The JSON reader. */
    public static final class Parser {
        private final Gson gson = new Gson();

        public <T> T parse(JSONObject json, Class<T> type) throws JsonParsingException {
            try {
                // Goes through toString because Gson reads JSON text, not org.json objects.
                return gson.fromJson(json.toString(), type);
            } catch (JsonParseException e) {
                throw new JsonParsingException("Cannot read " + type.getSimpleName(), e);
            }
        }
    }

    private static final Parser PARSER = new Parser();

    private JsonHelperFactory() {
    }

    public static Parser getParser() {
        return PARSER;
    }
}
