package com.fenvevo.merchant.reader.generated.offline.batchupload.api.infrastructure

import okhttp3.Response

/** Whether the response has a 4xx status. */
val Response.isClientError: Boolean get() = this.code in 400..499

/** Whether the response has a 5xx status. */
val Response.isServerError: Boolean get() = this.code in 500..999
