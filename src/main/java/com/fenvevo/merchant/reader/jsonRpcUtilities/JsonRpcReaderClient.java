/*
 * Turns an rpcAction into a JSON-RPC 2.0 request object and hands it to the transport in
 * doJSONRequest. callObject never lets a JsonRpcException escape; it converts the exception into a
 * response object with the action's id and an "error" member, so callers see one shape whether the
 * call succeeded or failed.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import com.fenvevo.base.common.util.jsonUtil;
import com.fenvevo.base.network.serverdriven.cube.rpc.rpcProtocol;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;

import org.json.JSONObject;

public abstract class JsonRpcReaderClient implements rpcProtocol {

    /**
     * The request's "params" member is added only when the action returns a non-null params
     * object, so it can be absent from the request.
     */
    private static void setJsonRpcActionAttributes(final rpcAction action, final JSONObject jsonRequest) {
        jsonUtil.setString(jsonRequest, "id", action.getRpcId());
        jsonUtil.setString(jsonRequest, "method", action.getMethod());
        jsonUtil.setString(jsonRequest, "jsonrpc", "2.0");

        final JSONObject params = action.jsonObject();

        if (params != null) {
            jsonUtil.setObject(jsonRequest, "params", params);
        }
    }

    public abstract JSONObject doJSONRequest(JSONObject json, String targetApi, String methodName,
                                             String baseUrl, String token) throws JsonRpcException;

    /**
     * The request is built fresh for every call. On failure the error carries the message twice
     * (directly and under "data"), the exception's code and the I/O flag, and it is wrapped in a
     * response with the action's RPC id.
     */
    @Override
    public JSONObject callObject(final rpcAction action) {
        final JSONObject postParams = new JSONObject();
        setJsonRpcActionAttributes(action, postParams);

        JSONObject responseJson = null;

        try {
            responseJson = doJSONRequest(postParams, action.getTargetApi(), action.getMethod(), action.getBaseUrl(), action.getFormattedAuthToken());
        } catch (final JsonRpcException jsonRpcException) {

            final JSONObject error = new JSONObject();
            final JSONObject data = new JSONObject();
            jsonUtil.setString(data, "message", jsonRpcException.getMessage());
            jsonUtil.setObject(error, "data", data);
            jsonUtil.setString(error, "message", jsonRpcException.getMessage());
            jsonUtil.setInt(error, "code", jsonRpcException.getErrorCode());
            jsonUtil.setBool(error, "isIOException", jsonRpcException.isIOException());

            responseJson = new JSONObject();
            jsonUtil.setString(responseJson, "id", action.getRpcId());
            jsonUtil.setObject(responseJson, "error", error);
        }

        return responseJson;
    }
}
