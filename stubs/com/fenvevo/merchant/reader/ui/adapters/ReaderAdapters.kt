// Stand-ins for the list adapters of the SDK's missing selection and payment-settings screens: plain
// types, so ReaderComponent's inject targets exist.
package com.fenvevo.merchant.reader.ui.adapters

class ListSelectionAdapter {
    class ViewHolder
}

class PaymentSettingAdapter
