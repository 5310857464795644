package com.fenvevo.contract.offline.models

/** A batch of offline transactions to upload; each upload API has its own form of it. */
interface OfflineBatchUploadRequest
