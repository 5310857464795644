package com.fenvevo.merchant.reader.jsonRpcUtilities;

/** A failed JSON-RPC call: its message, the HTTP or RPC error code, and whether the network failed. */
public class JsonRpcException extends Exception {
    private int mErrorCode;
    private boolean mIOException;

    public JsonRpcException(final String message) {
        super(message);
    }

    public JsonRpcException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(final int errorCode) {
        mErrorCode = errorCode;
    }

    public boolean isIOException() {
        return mIOException;
    }

    public void setIOException(final boolean ioException) {
        mIOException = ioException;
    }
}
