/*
 * Wraps a failure reason of any type as an ApiResult.
 */
package com.fenvevo.base.network.model.data

data class Failure<FailureType>(
    val reason: FailureType
) : ApiResult()
