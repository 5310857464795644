package com.fenvevo.base.network.serverdriven.cube.json;

/** A server JSON object that does not map onto the requested model. */
public class JsonParsingException extends Exception {
    public JsonParsingException(Throwable cause) {
        super(cause);
    }
}
