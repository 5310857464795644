/*
 * Retrofit sends the three credentials as a form-encoded POST to the relative path preauth and
 * omits any field whose value is null. Because the call returns a Response, non-2xx answers come
 * back as a value rather than as an exception.
 */
package com.fenvevo.identity.auth.implementation.sso.data.migration

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Exchanges legacy login credentials for a pre-auth hint. */
interface LoginMigrationHintApi {
    @FormUrlEncoded
    @POST("preauth")
    suspend fun getLoginMigrationHint(
        @Field("sso_token") ssoToken: String?,
        @Field("email") email: String?,
        @Field("password") password: String?,
    ): Response<PreAuthResponse>
}
