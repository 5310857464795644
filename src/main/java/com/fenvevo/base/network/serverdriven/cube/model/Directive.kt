package com.fenvevo.base.network.serverdriven.cube.model

/** A server-driven directive; callers read only the APIs an action can be sent to. */
class Directive {
    /** TXGW: the transaction gateway (the environment's API URL); TXGW_PINPLUS_READER: its reader API (the hardware URL). */
    enum class Api { TXGW, TXGW_PINPLUS_READER }
}
