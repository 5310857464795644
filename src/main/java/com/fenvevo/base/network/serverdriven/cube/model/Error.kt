package com.fenvevo.base.network.serverdriven.cube.model

/** The "error" object of a JSON-RPC response, read with Gson: its numeric code. */
class Error(val code: Int? = null)
