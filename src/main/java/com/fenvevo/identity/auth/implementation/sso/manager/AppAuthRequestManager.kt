/*
 * Runs an OAuth/OpenID Connect authorization-code sign-in or sign-up through AppAuth, from
 * building the browser request to publishing the outcome on a StateFlow. A call to login or signup
 * merges the caller's scopes and parameters into shared fields, fetches and persists the service
 * configuration, builds a custom tab intent and launches it through the activity's result
 * registry. The result comes back to handleAuthRequestResult, which stores the authorization
 * response in the repository's AuthState and, on success, exchanges the code for tokens. Results
 * are published as Succeeded or Failed values, so initAuthRequestResultStateFlow must run before a
 * request is started.
 */
package com.fenvevo.identity.auth.implementation.sso.manager

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.api.contracts.AuthEnvironmentContract
import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState
import com.fenvevo.identity.auth.api.sso.model.response.error.AuthRequestException
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenResponse

/**
 * Request state lives in fields shared by all calls: scopes and params keep whatever earlier calls
 * merged in, while prompt and the launcher are overwritten by each new request.
 */
@Suppress("TooManyFunctions")
internal class AppAuthRequestManager(
    private val authorizationService: AuthorizationService,
    private val repository: AuthRepository,
    private val authEnvironmentContract: AuthEnvironmentContract,
    private val identityObservabilityLogger: AuthLoggingContract,
    private val authErrorHelper: AuthErrorHelper,
    private val requestProvider: TokenExchangeRequestProvider,
    private val dispatcherProvider: CoroutinesDispatcherProvider,
) : AuthRequestManager {

    /**
     * Set by initPrompt at the start of each request and read when the AuthorizationRequest is
     * built; reading it before the first login or signup throws because it is lateinit.
     */
    lateinit var prompt: String
        private set
    /**
     * Non-null only between registration in startAuthRequest and delivery of the result, when the
     * callback unregisters and clears it.
     */
    internal var currentAuthRequestLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Defaults sent on every request; initScopes appends to this same list, so scopes added by one
     * call stay for later calls.
     */
    val scopes: MutableList<String> = mutableListOf("openid", SCOPE_OFFLINE, SCOPE_CLASSIC)
    /**
     * Extra query parameters for the authorization request, starting with in_app=true; caller
     * entries are merged in and kept, except login_hint, which a login removes.
     */
    val params: MutableMap<String, String> = mutableMapOf(KEY_IN_APP to VALUE_TRUE)
    /**
     * Created by initAuthRequestResultStateFlow; reading or updating it before that throws because
     * it is lateinit.
     */
    private lateinit var authRequestStateStateFlow: MutableStateFlow<AuthRequestState>

    /**
     * login and signup differ only in isSignUp, which picks the prompt and decides whether
     * login_hint is pulled out of params.
     */
    override suspend fun login(
        activity: AppCompatActivity,
        authRequestConfig: AuthRequestConfig,
    ) {
        initAuthRequest(
            isSignUp = false,
            activity = activity,
            authRequestConfig = authRequestConfig,
        )
    }

    override suspend fun signup(
        activity: AppCompatActivity,
        authRequestConfig: AuthRequestConfig,
    ) {
        initAuthRequest(
            isSignUp = true,
            activity = activity,
            authRequestConfig = authRequestConfig,
        )
    }

    /**
     * Replaces the flow object rather than setting its value, so collectors of a flow returned
     * earlier by getAuthRequestResultStateFlow stop seeing updates after a re-init.
     */
    override fun initAuthRequestResultStateFlow(result: AuthRequestState) {
        authRequestStateStateFlow = MutableStateFlow(result)
    }

    /**
     * Throws if initAuthRequestResultStateFlow has not run yet.
     */
    override fun getAuthRequestResultStateFlow(): StateFlow<AuthRequestState> {
        return authRequestStateStateFlow
    }

    private suspend fun initAuthRequest(
        isSignUp: Boolean,
        activity: AppCompatActivity,
        authRequestConfig: AuthRequestConfig,
    ) {
        Log.v("initAuthRequest() called with: isSignUp = $isSignUp, authRequestConfig = $authRequestConfig")

        // Order matters: params must be merged before login_hint is taken from them, and prompt
        // must be set before getAuthRequest reads it.
        initScopes(authRequestConfig = authRequestConfig)
        initParams(authRequestConfig = authRequestConfig)
        initPrompt(isSignUp = isSignUp)
        // On login, login_hint moves from params into the request's dedicated login hint; on
        // signup it stays in params and is sent as an ordinary extra parameter. remove yields null
        // when no hint was supplied.
        val emailHint = if (!isSignUp) {
            params.remove("login_hint")
        } else {
            null
        }
        val intent = getAuthRequestIntent(
            emailHint = emailHint,
            authRequestConfig = authRequestConfig,
        )
        startAuthRequest(activity = activity, authIntent = intent)
    }

    private fun initScopes(authRequestConfig: AuthRequestConfig) {
        scopes.apply {
            // Only config scopes not already in the list are appended, e.g. defaults [openid,
            // offline, classic] with config [email, openid] give [openid, offline, classic,
            // email]. The check runs before adding, so a scope repeated inside the config list is
            // added twice; null config scopes leave the list unchanged.
            authRequestConfig.scopes?.let { configScopes -> addAll(configScopes.filterNot { it in this }) }
        }
    }

    private fun initParams(authRequestConfig: AuthRequestConfig) {
        params.apply {
            // putAll overwrites existing keys, so a config entry in_app=false replaces the default
            // true, and the replaced value stays for later calls.
            authRequestConfig.params?.let { putAll(it) }
        }
    }

    private fun initPrompt(isSignUp: Boolean) {
        prompt = if (isSignUp) {
            PROMPT_CREATE
        } else {
            PROMPT_LOGIN
        }
    }

    /**
     * Fetches the configuration from the environment's auth URL and persists a new AuthState built
     * only from it; the response and token steps later update the repository's latest AuthState.
     * Any exception thrown here propagates to the login or signup caller.
     */
    private suspend fun getPersistedConfig(): AuthorizationServiceConfiguration {
        val fetchedServiceConfig = repository.fetchConfiguration(authEnvironmentContract.authEnvironment.authUrl)
        repository.persistAuthState(AuthState(fetchedServiceConfig))
        return fetchedServiceConfig
    }

    /**
     * Builds the custom tab intent that starts the authorization request.
     */
    private suspend fun getAuthRequestIntent(
        authRequestConfig: AuthRequestConfig,
        emailHint: String? = null,
    ): Intent {
        val persistedConfig = getPersistedConfig()
        val authRequest = getAuthRequest(
            configuration = persistedConfig,
            emailHint = emailHint,
            authRequestConfig = authRequestConfig,
        )
        val customTabsIntent = authorizationService.createCustomTabsIntentBuilder().build().also {
            // This extra asks the browser to open the page as a Trusted Web Activity instead of a
            // plain custom tab.
            if (authRequestConfig.showAsTrustedWebActivity) {
                it.intent.putExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY", true)
            }
        }

        // The returned intent is what gets launched; AuthorizationResponse.fromIntent and
        // AuthorizationException.fromIntent later read the outcome from its result data.
        return authorizationService.getAuthorizationRequestIntent(authRequest, customTabsIntent)
    }

    private fun getAuthRequest(
        configuration: AuthorizationServiceConfiguration,
        emailHint: String? = null,
        authRequestConfig: AuthRequestConfig,
    ): AuthorizationRequest {
        // Authorization-code flow: the code in the response is later exchanged for tokens in
        // exchangeToken; a null emailHint leaves the hint out.
        return AuthorizationRequest.Builder(
            configuration,
            authRequestConfig.clientId,
            ResponseTypeValues.CODE,
            authRequestConfig.redirectUri,
        )
            .setScopes(scopes)
            .setLoginHint(emailHint)
            .setPrompt(prompt)
            .setAdditionalParameters(params)
            .build()
    }

    private suspend fun startAuthRequest(activity: AppCompatActivity, authIntent: Intent) {
        Log.v("startAuthRequest() called with: authIntent = $authIntent")
        // register without a lifecycle owner keeps the callback until unregister is called, which
        // the callback itself does.
        withContext(dispatcherProvider.main) {
            currentAuthRequestLauncher =
                activity.activityResultRegistry.register(
                    AUTH_ACTIVITY_REGISTRY_KEY,
                    ActivityResultContracts.StartActivityForResult(),
                    { authRequestResult ->
                        CoroutineScope(dispatcherProvider.main).launch {
                            currentAuthRequestLauncher?.unregister()
                            currentAuthRequestLauncher = null
                            handleAuthRequestResult(authRequestResult)
                        }
                    },
                )
            // launch returns immediately, so login or signup finish before the user completes the
            // browser step, and the outcome arrives only through the state flow.
            currentAuthRequestLauncher?.launch(
                authIntent
            )
        }
    }

    suspend fun handleAuthRequestResult(authRequestResult: ActivityResult) {
        Log.v("handleAuthRequestResult() called with: authRequestResult = $authRequestResult")
        when {
            // Only RESULT_OK with data is parsed; RESULT_OK without data and any code other than
            // OK or CANCELED both end in the DataIsNull failure.
            authRequestResult.resultCode == RESULT_OK && authRequestResult.data != null -> {
                parseAuthRequestResultData(authRequestResult.data!!)
            }

            authRequestResult.resultCode == RESULT_CANCELED -> {
                updateAuthRequestResultStateFlow(
                    AuthRequestState.Failed(
                        AuthRequestException.AuthRequestActivityResultIsCancelled,
                    ),
                )
            }

            else -> {
                updateAuthRequestResultStateFlow(
                    AuthRequestState.Failed(
                        AuthRequestException.AuthRequestActivityResultDataIsNull,
                    ),
                )
            }
        }
    }

    private suspend fun parseAuthRequestResultData(authRequestResultData: Intent) {
        Log.v("parseAuthRequestResultData() called with: authRequestResultData = $authRequestResultData")

        val authorizationResponse = AuthorizationResponse.fromIntent(authRequestResultData)
        val authorizationException = AuthorizationException.fromIntent(authRequestResultData)
        Log.d(
            "Authorization response=${authorizationResponse}exception=$authorizationException",
        )
        // Persisted before branching, so the stored AuthState records failures as well as
        // successes.
        persistAuthorizationResponse(authorizationResponse, authorizationException)
        when {
            // An exception wins over a response if both are present.
            authorizationException != null -> {
                Log.e("Authorization failed, ex=$authorizationException")
                handleAuthRequestException(authException = authorizationException)
            }

            authorizationResponse != null -> {
                exchangeToken(authResponse = authorizationResponse)
            }

            else -> {
                Log.e("Authorization response is null")
                // Reached when neither could be read; handleAuthRequestException also accepts a
                // null exception and then logs with generic fallbacks.
                handleAuthRequestException(AuthorizationException.fromIntent(authRequestResultData))
            }
        }
    }

    private fun persistAuthorizationResponse(
        authResponse: AuthorizationResponse?,
        authException: AuthorizationException?,
    ) {
        Log.v("persistAuthorizationResponse() called with: authResponse = $authResponse, authException = $authException")
        val authState = repository.latestAuthState
        // AuthState.update takes the response and exception together and records the outcome in
        // the state read from the repository, which is then written back.
        authState.update(authResponse, authException)
        repository.persistAuthState(authState)
    }

    private suspend fun exchangeToken(authResponse: AuthorizationResponse) {
        Log.v("exchangeToken() called with: authResponse = $authResponse")
        // The request built by requestProvider from the authorization response carries the code to
        // the token endpoint.
        val tokenExchangeRequest = requestProvider.tokenExchangeRequest(authResponse)
        // performTokenRequest is asynchronous: exchangeToken returns once the request is started,
        // and the result comes only in this callback, which is not a coroutine.
        authorizationService.performTokenRequest(
            tokenExchangeRequest,
        ) { tokenResponse: TokenResponse?, exception: AuthorizationException? ->
            when {
                tokenResponse != null -> {
                    val accessToken = tokenResponse.accessToken
                    // A token response without an access token counts as a failure, is reported as
                    // ID_TOKEN_VALIDATION_ERROR and is not persisted.
                    if (accessToken != null) {
                        Log.d("Authorization token exchange succeeded")
                        persistTokenResponse(tokenResponse, exception)
                        updateAuthRequestResultStateFlow(AuthRequestState.Succeeded(accessToken))
                    } else {
                        Log.e("Authorization token is null")
                        handleAuthRequestException(
                            authException = AuthorizationException.GeneralErrors.ID_TOKEN_VALIDATION_ERROR,
                        )
                    }
                }

                else -> {
                    // Failed exchanges are not written into the AuthState; exception may be null
                    // here, which handleAuthRequestException turns into generic fallbacks.
                    Log.e("Authorization token exchange failed, ex=$exception")
                    handleAuthRequestException(authException = exception)
                }
            }
        }
    }

    private fun persistTokenResponse(
        tokenResponse: TokenResponse,
        exception: AuthorizationException?,
    ) {
        Log.v("updateAuthState() called with: tokenResponse = $tokenResponse, exception = $exception")
        val authState = repository.latestAuthState
        // Only called when an access token is present, so the stored AuthState gains tokens only
        // from a usable response.
        authState.update(tokenResponse, exception)
        repository.persistAuthState(authState)
    }

    override fun updateAuthRequestResultStateFlow(result: AuthRequestState) {
        Log.v("updateAuthResultStateFlow() called")
        // Setting value on a StateFlow does not notify collectors when the new state equals the
        // current one.
        authRequestStateStateFlow.value = result
    }

    private fun handleAuthRequestException(authException: AuthorizationException? = null) {
        Log.v("handleAuthException() called with: authException = $authException")
        // The helper maps the exception, or null, to the code carried in the Failed state; the
        // logger gets the exception message, or "Auth failed" and a generic exception when none
        // was given.
        val errorCode = authErrorHelper.getLoginFlowErrorFromException(authException)
        identityObservabilityLogger.logUnexpectedError(
            authException?.message ?: "Auth failed",
            authException ?: Exception("Auth failed for unknown reason"),
        )

        updateAuthRequestResultStateFlow(AuthRequestState.Failed(AuthRequestException.AuthRequestError(errorCode)))
    }

    private companion object {
        /**
         * Fixed result-registry key shared by every request from this class.
         */
        const val AUTH_ACTIVITY_REGISTRY_KEY = "sumup_auth"
        const val SCOPE_CLASSIC: String = "classic"
        const val SCOPE_OFFLINE: String = "offline"
        const val VALUE_TRUE: String = "true"
        const val KEY_IN_APP: String = "in_app"
        /**
         * Sent as the prompt parameter: create for signup, login for login.
         */
        const val PROMPT_CREATE: String = "create"
        const val PROMPT_LOGIN: String = "login"
    }
}
