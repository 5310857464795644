package com.fenvevo.merchant.reader.troubleshooting

/** The Bluetooth troubleshooting screens' presenter; callers read no members yet. */
interface BtTroubleshootingContract {
    interface Presenter
}
