package com.fenvevo.base.network.serverdriven.cube.rpc;

import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;

import org.json.JSONObject;

/** Sends a JSON-RPC action and returns the response object (a result or an error). */
public interface rpcProtocol {
    JSONObject callObject(rpcAction action);
}
