// Stand-in for the SDK's Bluetooth LE reader scanner: card readers are devices that are not rebuilt, so
// it finds nothing. Exists so ReaderComponent's inject target does.
package com.fenvevo.merchant.reader.bluetooth

class SumUpBtSmartScanner
