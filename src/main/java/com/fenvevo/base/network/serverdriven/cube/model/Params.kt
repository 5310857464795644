package com.fenvevo.base.network.serverdriven.cube.model

/** Keys of the server-driven params and of the checkout's pass-through params. */
object Params {
    object Key {
        const val SIGNATURE = "signature"
    }

    object PassThroughKey {
        const val INSTALLMENTS = "installments"
        const val PROCESS_AS = "process_as"
    }
}
