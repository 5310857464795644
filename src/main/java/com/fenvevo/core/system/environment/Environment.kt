/*
 * Holds one environment's settings in a data class whose constructor properties are read-only: its
 * name, the base URLs and hosts of many backend services, and whether gRPC connections are secure.
 * Implementing Serializable lets an instance be written with Java serialization, and that includes
 * the mutable isCustom flag.
 */
package com.fenvevo.core.system.environment

import java.io.Serializable

/**
 * Provides settings about used environment.
 */
data class Environment(
    val name: String,
    val apiUrl: String,
    val hardwareUrl: String,
    val dashboardUrl: String,
    val shopUrl: String,
    val fleetBaseUrl: String,
    val cardHost: String,
    val imageSearchUrl: String,
    val isGrpcSecureConnection: Boolean,
    val apiGatewayUrl: String,
    val salesforceGatewayUrl: String,
    val paymentsRegistryUrl: String,
    val referralsUrl: String,
    val receiptsUrl: String,
    val autoReceiptsUrl: String,
    val marketplaceUrl: String,
    val onlineStoreAdminApiUrl: String,
    val fleetUrl: String,
    val payoutSettingsApiUrl: String,
    val otelCollectorUrl: String,
    val authUrl: String,
    val payPalUrl: String,
    val websiteBackendApiUrl: String,
    val payoutReportsUrl: String,
    val payoutSettingsEdgeApiUrl: String,
    val billingSubscriptionsApiUrl: String,
    val customerDirectoryApiUrl: String,
    val soloEdgeUrl: String,
    val hiUrl: String,
    val permissionsAdminInternalUrl: String,
    val messagingUrl: String,
    val metamorphosisUrl: String,
    val orderAndPayUrl: String,
    val imageServiceUrl: String,
    val webSocketGatewayHost: String,
    val salesReceiptUrl: String,

) : Serializable {
    /**
     * Declared in the body, not the constructor, so it is left out of the generated equals,
     * hashCode, toString and copy; two environments differing only here compare equal, and copy()
     * gives back false.
     */
    var isCustom = false
}
