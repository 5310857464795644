/*
 * Gives offline networking code an OkHttpClient without exposing how it is built.
 */
package com.fenvevo.contract.offline.network

import okhttp3.OkHttpClient

interface OfflineOkHttpProviderContract {
    fun provideOkHttpClient(): OkHttpClient
}
