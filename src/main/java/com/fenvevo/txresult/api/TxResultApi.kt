package com.fenvevo.txresult.api

/** The host's side of the transaction result screens: how they are opened and told of events. */
interface TxResultApi
