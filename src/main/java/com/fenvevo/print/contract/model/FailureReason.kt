package com.fenvevo.print.contract.model

/** Why a print job failed, as the printer (or the Solo reader's printer) reported it. */
sealed interface FailureReason {
    data object SoloPrinterFailedToPrint : FailureReason
    data object SoloPrinterFirmwareOutdated : FailureReason
    data object SoloPrinterCommunicationIssues : FailureReason
    data object SoloPrinterNotConnectedToSolo : FailureReason
    data object SoloPrinterOffline : FailureReason
    data object SoloPrinterReceiptDownloadFailed : FailureReason
    data object CoverOpen : FailureReason
    data object PaperEmpty : FailureReason
    data object Offline : FailureReason
    data object Unknown : FailureReason
    data object CashDrawerNotSupported : FailureReason
    data object BluetoothDisabled : FailureReason
}
