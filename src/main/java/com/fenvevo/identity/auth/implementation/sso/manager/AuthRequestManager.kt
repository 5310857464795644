/*
 * Contract for running login or sign-up from an activity, with the request's progress kept in a
 * StateFlow of AuthRequestState that is seeded, observed and updated through the last three
 * methods.
 */
package com.fenvevo.identity.auth.implementation.sso.manager

import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState
import kotlinx.coroutines.flow.StateFlow

/** Runs one authorization request at a time and publishes its state. */
interface AuthRequestManager {
    suspend fun login(activity: AppCompatActivity, authRequestConfig: AuthRequestConfig)

    suspend fun signup(activity: AppCompatActivity, authRequestConfig: AuthRequestConfig)

    fun initAuthRequestResultStateFlow(result: AuthRequestState)

    /**
     * A StateFlow always has a value, and a new collector receives it first.
     */
    fun getAuthRequestResultStateFlow(): StateFlow<AuthRequestState>

    fun updateAuthRequestResultStateFlow(result: AuthRequestState)
}
