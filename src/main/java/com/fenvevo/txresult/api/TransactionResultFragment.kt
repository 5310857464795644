package com.fenvevo.txresult.api

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/** Base of the transaction result screens that the host shows. */
abstract class TransactionResultFragment(@LayoutRes layoutRes: Int) : Fragment(layoutRes)
