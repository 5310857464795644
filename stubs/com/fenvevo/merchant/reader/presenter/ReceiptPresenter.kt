// Stand-in for the receipt presenter of the SDK's missing receipt screen (printing goes to devices that
// are not rebuilt): a plain type, so ReaderComponent's inject target exists.
package com.fenvevo.merchant.reader.presenter

class ReceiptPresenter
