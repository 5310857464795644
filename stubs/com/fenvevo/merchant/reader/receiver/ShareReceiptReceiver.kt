// Stand-in for the SDK's receiver of the receipt share sheet's choice (the sources hold only its Hilt
// base): it only injects, as the base does. Nothing registers it.
package com.fenvevo.merchant.reader.receiver

class ShareReceiptReceiver : Hilt_ShareReceiptReceiver()
