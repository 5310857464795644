package com.fenvevo.identity.mfa.api.signature

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.StateFlow
import okhttp3.Request

/**
 * An API used to sign or process X-Challenge header
 */
interface SignatureProvider {

    /**
     * Sends the X-Challenge header associated with a given operation to the
     * backend to get a token (UST) with the state that specific operation has been acknowledged.
     *
     * @param data the request data associated with a given operation.
     * @param action the type of action to confirm
     */
    suspend fun signMyData(data: RequestData, action: Action, timestamp: Long): StateFlow<SignatureState>

    /**
     * Processes the intercepted request, so that it receives the proper
     * X-Challenge header.
     *
     * @param request the intercepted request
     * @param action the type of action to confirm
     */
    suspend fun signMyRequest(request: Request, action: Action, timestamp: Long): StateFlow<SignatureState>

    /**
     * Sets the caller Activity (something which extends [FragmentActivity]) to allow our SDK to
     * show UI to perform actions on it as you press login button and in other similar scenarios.
     *
     * @param activity set the caller Activity.
     */
    fun initCallerActivity(activity: FragmentActivity)

    /**
     * Clears the callerActivity using the appropriate lifecycle event.
     */
    fun clearCallerActivity()
}
