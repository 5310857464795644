package com.fenvevo.base.network.serverdriven.cube.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

/** Maps server JSON objects onto models by their field names ({@code @SerializedName}). */
public final class JsonHelperFactory {

    public interface Parser {
        <T> T parse(JSONObject json, Class<T> type) throws JsonParsingException;
    }

    private static final Gson GSON = new Gson();

    private static final Parser PARSER = new Parser() {
        @Override
        public <T> T parse(JSONObject json, Class<T> type) throws JsonParsingException {
            try {
                return GSON.fromJson(json.toString(), type);
            } catch (JsonParseException e) {
                throw new JsonParsingException(e);
            }
        }
    };

    private JsonHelperFactory() {
    }

    public static Parser getParser() {
        return PARSER;
    }
}
