package com.fenvevo.base.network.extensions

import java.io.IOException

import retrofit2.HttpException

/**
 * Checks whether an exception is caused by either an HTTP error or a network error (timeout, etc...)
 */
fun Throwable.isHttpOrIOException() = this is HttpException || this is IOException
