package com.fenvevo.print.contract

/** Receipt printing and cash drawer of the host; the SDK binds a stand-in that prints nothing. */
interface ReceiptPrintingHelperApi
