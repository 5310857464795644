/*
 * Wraps a success value of any type as an ApiResult.
 */
package com.fenvevo.base.network.model.data

data class Success<SuccessType>(
    val value: SuccessType
) : ApiResult()
