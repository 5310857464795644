/*
 * Maps each printer FailureReason to string resource ids. Every reason gets a body message, but
 * only Solo printer reasons also get a title. getFullMessage resolves both ids through a Context
 * and joins them into one displayable string.
 */
package com.fenvevo.merchant.reader.print

import android.content.Context
import com.fenvevo.merchant.reader.R
import com.fenvevo.print.contract.model.FailureReason

fun FailureReason.getFullMessage(context: Context): String {
    val title = this.getTitleForFailureReason()
    val body = this.getMessageForFailureReason()

    // With a title, the snackbar template is formatted with the resolved title and body as its
    // arguments; without one, only the body text is returned. For example, PaperEmpty has a null
    // title and yields just the paper-empty message, while SoloPrinterOffline combines the
    // not-found title with the offline description.
    return if (title != null)
        context.getString(
            R.string.sumup_l10n_printer_error_snackbar_template,
            context.getString(title),
            context.getString(body))
    else
        context.getString(body)
}

/**
 * This when has no else branch, so each FailureReason must be listed. A new reason will not
 * compile until it gets a message here and a title entry below.
 */
fun FailureReason.getMessageForFailureReason() =
    when (this) {
        // Solo printer specific messages
        FailureReason.SoloPrinterFailedToPrint ->
            R.string.sumup_l10n_solo_printer_print_failed_generic_description
        FailureReason.SoloPrinterFirmwareOutdated ->
            R.string.sumup_l10n_solo_printer_outdated_firmware_description
        FailureReason.SoloPrinterCommunicationIssues ->
            R.string.sumup_l10n_solo_printer_communication_error_description
        FailureReason.SoloPrinterNotConnectedToSolo ->
            R.string.sumup_l10n_solo_printer_not_attached_description
        FailureReason.SoloPrinterOffline -> R.string.sumup_l10n_solo_printer_offline_description
        FailureReason.SoloPrinterReceiptDownloadFailed ->
            R.string.sumup_l10n_solo_printer_escpos_receipt_download_failed_description

        // Generic printer messages
        FailureReason.CoverOpen -> R.string.sumup_l10n_print_failed_cover_open
        FailureReason.PaperEmpty -> R.string.sumup_l10n_print_failed_paper_empty
        FailureReason.Offline -> R.string.sumup_l10n_print_failed_printer_offline
        FailureReason.Unknown -> R.string.sumup_l10n_print_failed_generic
        FailureReason.CashDrawerNotSupported -> R.string.sumup_print_failed_no_cash_drawer
        FailureReason.BluetoothDisabled -> R.string.sumup_print_failed_bluetooth_disabled
    }

/**
 * Several Solo reasons share a title: Offline, NotConnectedToSolo and CommunicationIssues all use
 * the not-found title. Every generic reason returns null, so its full message is the body alone.
 */
fun FailureReason.getTitleForFailureReason(): Int? {
    return when (this) {
        // Solo printer specific titles
        FailureReason.SoloPrinterFirmwareOutdated -> R.string.sumup_l10n_solo_printer_outdated_firmware_title
        FailureReason.SoloPrinterOffline -> R.string.sumup_l10n_solo_printer_not_found_title
        FailureReason.SoloPrinterFailedToPrint -> R.string.sumup_l10n_solo_printer_print_failed_title
        FailureReason.SoloPrinterNotConnectedToSolo -> R.string.sumup_l10n_solo_printer_not_found_title
        FailureReason.SoloPrinterCommunicationIssues -> R.string.sumup_l10n_solo_printer_not_found_title
        FailureReason.SoloPrinterReceiptDownloadFailed -> R.string.sumup_l10n_solo_printer_print_failed_title
        // Generic printer titles
        FailureReason.CashDrawerNotSupported,
        FailureReason.BluetoothDisabled,
        FailureReason.Offline,
        FailureReason.CoverOpen,
        FailureReason.PaperEmpty,
        FailureReason.Unknown -> null
    }
}
