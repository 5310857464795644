package com.fenvevo.base.network.serverdriven.cube.json;

/** A server JSON object that cannot be read into the asked class. */
public class JsonParsingException extends Exception {
    public JsonParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
