// Stand-in for the animation controller of the SDK's missing payment screen: a plain type, so
// ReaderComponent's inject target exists.
package com.fenvevo.merchant.reader.ui.animations

class CheckoutAnimationController
