package com.fenvevo.base.common.network

import android.net.Uri
import javax.inject.Inject

/** Parses URIs through android.net.Uri, so callers can be given another in tests. */
open class UriWrapper @Inject constructor() {
    open fun parse(uriString: String): Uri = Uri.parse(uriString)
}
