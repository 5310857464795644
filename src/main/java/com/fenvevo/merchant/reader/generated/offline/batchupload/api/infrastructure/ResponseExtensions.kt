package com.fenvevo.merchant.reader.generated.offline.batchupload.api.infrastructure

import okhttp3.Response

/** 4xx status codes. */
val Response.isClientError: Boolean get() = this.code in 400..499

/** 5xx status codes. */
val Response.isServerError: Boolean get() = this.code in 500..999
