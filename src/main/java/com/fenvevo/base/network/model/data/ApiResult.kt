package com.fenvevo.base.network.model.data

/**
 * Either a [Success] or a [Failure].
 */
sealed class ApiResult
