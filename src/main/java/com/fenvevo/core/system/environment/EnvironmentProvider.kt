/*
 * Turns environment keys into Environment objects. A key listed in a map deserialized from the
 * cache directory uses that entry; any other key is built field by field from
 * EndpointEnvironmentURLResolver. The key persisted in EnvironmentStorage drives
 * environmentUpdateFlow. setEnvironment writes a new key on a background scope, and the flow then
 * maps that key to a fresh Environment. The synchronous getters read the flow's value or block on
 * the storage's first emission, and both fall back to the config default key.
 */
package com.fenvevo.core.system.environment

import android.content.Context
import com.fenvevo.android.logging.Log
import com.fenvevo.core.system.config.ConfigProvider
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

open class EnvironmentProvider @Inject constructor(
    private val context: Context,
    private val configProvider: ConfigProvider,
    private val environmentStorage: EnvironmentStorage
) : EnvironmentHandler {

    /**
     * SupervisorJob keeps one failed storage write from cancelling the scope for later writes. IO
     * suits the blocking file and storage work.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The first access blocks, because the initial value calls savedEnvironment, which uses
     * runBlocking. Eagerly starts collecting at once, and a null stored key maps to
     * configProvider.defaultEnvironment.
     */
    override val environmentUpdateFlow: StateFlow<Environment?> by lazy {
        environmentStorage.environmentName.map { environmentName ->
            getEnvironment(environmentName ?: configProvider.defaultEnvironment)
        }.stateIn(coroutineScope, SharingStarted.Eagerly, getEnvironment(savedEnvironment))
    }

    /**
     * Each URL field is resolved by key plus a service name. The gRPC flag comes from a boolean
     * setting rather than a URL.
     */
    private fun createEnvironmentFromUrls(environmentKey: String) : Environment {
        Log.d("createEnvironmentFromUrls: $environmentKey")

        val grpcSecured = getSettingForEnvironment(
            environmentKey,
            "grpc_connection_secure"
        )

        return Environment(
            name = environmentKey,
            apiUrl = getAPIUrlForEnvironment(environmentKey, "api"),
            hardwareUrl = getAPIUrlForEnvironment(environmentKey, "hardware_mobile_edge"),
            dashboardUrl = getAPIUrlForEnvironment(environmentKey, "dashboard"),
            shopUrl = getAPIUrlForEnvironment(environmentKey, "shop"),
            fleetBaseUrl = getAPIUrlForEnvironment(environmentKey, "fleet_base_url"),
            cardHost = getAPIUrlForEnvironment(environmentKey, "card"),
            imageSearchUrl = getAPIUrlForEnvironment(environmentKey, "image_search"),
            isGrpcSecureConnection = grpcSecured,
            apiGatewayUrl = getAPIUrlForEnvironment(environmentKey, "api_gateway"),
            webSocketGatewayHost = getAPIUrlForEnvironment(environmentKey, "websocket_gateway"),
            salesforceGatewayUrl = getAPIUrlForEnvironment(environmentKey, "salesforce_gateway"),
            paymentsRegistryUrl = getAPIUrlForEnvironment(environmentKey, "payments_registry"),
            referralsUrl = getAPIUrlForEnvironment(environmentKey, "referrals"),
            receiptsUrl = getAPIUrlForEnvironment(environmentKey, "receipts"),
            autoReceiptsUrl = getAPIUrlForEnvironment(environmentKey, "auto_receipts"),
            marketplaceUrl = getAPIUrlForEnvironment(environmentKey, "marketplace"),
            onlineStoreAdminApiUrl = getAPIUrlForEnvironment(environmentKey, "online_store_admin"),
            fleetUrl = getAPIUrlForEnvironment(environmentKey, "fleet"),
            payoutSettingsApiUrl = getAPIUrlForEnvironment(environmentKey, "payout_settings"),
            otelCollectorUrl = getAPIUrlForEnvironment(environmentKey, "otel_collector"),
            authUrl = getAPIUrlForEnvironment(environmentKey, "auth"),
            payPalUrl = getAPIUrlForEnvironment(environmentKey, "paypal"),
            websiteBackendApiUrl = getAPIUrlForEnvironment(environmentKey, "website_backend"),
            payoutReportsUrl = getAPIUrlForEnvironment(environmentKey, "payout_reports"),
            payoutSettingsEdgeApiUrl = getAPIUrlForEnvironment(environmentKey, "payout_settings_edge"),
            billingSubscriptionsApiUrl = getAPIUrlForEnvironment(environmentKey, "billing_subscriptions_api"),
            customerDirectoryApiUrl = getAPIUrlForEnvironment(environmentKey, "customer_directory_api"),
            soloEdgeUrl = getAPIUrlForEnvironment(environmentKey, "solo_edge"),
            hiUrl = getAPIUrlForEnvironment(environmentKey, "hi"),
            permissionsAdminInternalUrl = getAPIUrlForEnvironment(environmentKey, "permissions_admin_internal_url"),
            messagingUrl = getAPIUrlForEnvironment(environmentKey, "messaging"),
            metamorphosisUrl = getAPIUrlForEnvironment(environmentKey, "metamorphosis"),
            orderAndPayUrl = getAPIUrlForEnvironment(environmentKey, "order_and_pay"),
            imageServiceUrl = getAPIUrlForEnvironment(environmentKey, "image_service"),
            salesReceiptUrl = getAPIUrlForEnvironment(environmentKey, "sales-receipt"),
        )
    }

    private fun getAPIUrlForEnvironment(environment: String, apiType: String): String {
        // This logs once per lookup, so building one Environment logs once for every URL field.
        Log.v("getAPIUrlForEnvironment() with $environment and $apiType")
        return EndpointEnvironmentURLResolver.getUrl(environment, apiType)
    }

    private fun getSettingForEnvironment(environment: String, setting: String): Boolean {
        return EndpointEnvironmentURLResolver.getSetting(environment, setting)
    }

    override fun environmentType(): EnvironmentType {
        // Locale.ROOT keeps case folding independent of the device locale. "Staging" maps to
        // STAGING, and any other name, custom ones included, gives CUSTOM.
        when (currentEnvironment.name.lowercase(Locale.ROOT)) {
            "production" -> return EnvironmentType.PRODUCTION
            "theta" -> return EnvironmentType.THETA
            "staging" -> return EnvironmentType.STAGING
            else -> return EnvironmentType.CUSTOM
        }
    }

    @Deprecated("synchronous access to Environment is deprecated, use environmentUpdateFlow instead")
    final override val currentEnvironment: Environment
        get() = environmentUpdateFlow.value ?: getEnvironment(savedEnvironment)

    /**
     * @return Map from environment name to the custom Environment
     */
    @Suppress("UNCHECKED_CAST")
    override val customEnvironments: Map<String, Environment>?
        get() = File(context.cacheDir, "custom_environments").takeIf { it.exists() }?.let {
            // The file is read and deserialized on every access, with no caching. A missing file
            // yields null before any stream opens. The unchecked cast verifies only that the
            // object is a Map, and entry types are checked when the entries are read.
            var ois: ObjectInputStream? = null
            var fis: FileInputStream? = null
            var environments: Map<String, Environment>? = null
            try {
                fis = FileInputStream(it.path)
                ois = ObjectInputStream(fis)
                environments = ois.readObject() as Map<String, Environment>
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Each close has its own try, so a failure closing one stream still lets the other
                // be closed.
                try {
                    if (fis != null) {
                        fis.close()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    if (ois != null) {
                        ois.close()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            environments
        }

    override fun getEnvironment(environmentKey: String): Environment {
        // check if in additional environment settings, if yes ... load
        customEnvironments?.takeIf { it.containsKey(environmentKey) }?.let {
            // The key was just checked with containsKey on the same map instance.
            return it[environmentKey]!!
        }
        // else create
        return createEnvironmentFromUrls(environmentKey)
    }

    @get:Deprecated("synchronous access to Environment is deprecated, use environmentUpdateFlow instead")
    override val savedEnvironment: String
        get() = runBlocking { environmentStorage.environmentName.first() } ?: configProvider.defaultEnvironment

    override val shopBaseUrl: String
        get() = getAPIUrlForEnvironment(currentEnvironment.name, "dashboard")

    /**
     * switch to the given environment
     */
    override fun setEnvironment(environmentKey: String) {
        // The check throws before anything is logged or persisted.
        if (configProvider.areEnvironmentChangesAllowed.not()) {
            throw IllegalStateException("Environment changes not allowed")
        }
        Log.d("Setting environment to: $environmentKey")
        // launch returns immediately. The write and the resulting flow emission happen later, so
        // reading currentEnvironment right after this call may still return the previous
        // environment.
        coroutineScope.launch {
            environmentStorage.setEnvironmentName(environmentKey)
        }
    }
}
