/*
 * Resolves service addresses and one boolean connection setting for the production, staging and
 * theta environments. When the object initializes, each key in allUrlTypes is run through
 * buildUrlForType for each environment, and only the non-null results go into the urls table, so
 * later lookups are plain map reads. The public getters take an EnvironmentType or a
 * case-insensitive environment name and throw IllegalArgumentException for an unknown environment,
 * key or setting rather than returning null. The returned strings differ in shape: most are https
 * URLs ending in "/", some have no trailing slash, and a few are bare hosts with no scheme.
 */
package com.fenvevo.core.system.environment

object EndpointEnvironmentURLResolver {
    /**
     * Key for getSetting; settings maps it to true for each of the three environments.
     */
    const val SETTING_GRPC_CONNECTION_SECURE = "grpc_connection_secure"
    /**
     * The URL_TYPE_ values are the apiType keys that getUrl accepts. A key resolves only if it is
     * listed in allUrlTypes and buildUrlForType has a branch that returns non-null for the
     * requested environment; any other key makes getUrl throw.
     */
    const val URL_TYPE_API = "api"
    const val URL_TYPE_AUTH = "auth"
    const val URL_TYPE_SOLO_EDGE = "solo_edge"
    const val URL_TYPE_DASHBOARD = "dashboard"
    const val URL_TYPE_ORDER_AND_PAY = "order_and_pay"
    const val URL_TYPE_PAYPAL = "paypal"
    const val URL_TYPE_CUSTOMER_DIRECTORY_API = "customer_directory_api"
    const val URL_TYPE_API_GATEWAY = "api_gateway"
    const val URL_TYPE_REFERRALS = "referrals"
    const val URL_TYPE_RECEIPTS = "receipts"
    const val URL_TYPE_PAYMENTS_REGISTRY = "payments_registry"
    const val URL_TYPE_SALESFORCE_CRM = "salesforce_crm"
    const val URL_TYPE_CARD = "card"
    const val URL_TYPE_WEBSOCKET_GATEWAY = "websocket_gateway"
    const val URL_TYPE_PAYOUT_SETTINGS = "payout_settings"
    const val URL_TYPE_SHOP = "shop"
    const val URL_TYPE_AUTO_RECEIPTS = "auto_receipts"
    const val URL_TYPE_MARKETPLACE = "marketplace"
    const val URL_TYPE_HI = "hi"
    const val URL_TYPE_FLEET = "fleet"
    const val URL_TYPE_OTEL_COLLECTOR = "otel_collector"
    const val URL_TYPE_IMAGE_SEARCH = "image_search"
    const val URL_TYPE_SALESFORCE_GATEWAY = "salesforce_gateway"
    const val URL_TYPE_METAMORPHOSIS = "metamorphosis"
    const val URL_TYPE_MESSAGING = "messaging"
    const val URL_TYPE_WEBSITE_BACKEND = "website_backend"
    const val URL_TYPE_PAYOUT_REPORTS = "payout_reports"
    const val URL_TYPE_BILLING_SUBSCRIPTIONS_API = "billing_subscriptions_api"
    const val URL_TYPE_HARDWARE_MOBILE_EDGE = "hardware_mobile_edge"
    const val URL_TYPE_PERMISSIONS_ADMIN_INTERNAL_URL = "permissions_admin_internal_url"
    const val URL_TYPE_ONLINE_STORE_ADMIN = "online_store_admin"
    const val URL_TYPE_PAYOUT_SETTINGS_EDGE = "payout_settings_edge"
    const val URL_TYPE_FLEET_BASE_URL = "fleet_base_url"
    const val URL_TYPE_IMAGE_SERVICE = "image_service"
    const val URL_TYPE_SUPPORT_API = "support_api"
    /**
     * The value uses a hyphen, unlike the other keys, and equals PATH_SALES_RECEIPTS, so callers
     * must pass "sales-receipt" exactly.
     */
    const val URL_TYPE_SALES_RECEIPTS = "sales-receipt"

    /**
     * Default domain appended by most branches through getEnvironmentDomain.
     */
    private const val DOMAIN_PRODUCTION = "paydomain.example"
    private const val DOMAIN_STAGING = "stagedomain.example"
    /**
     * Same value as DOMAIN_STAGING, so staging and theta hosts differ only in the labels in front
     * of the domain, such as a "-theta" suffix.
     */
    private const val DOMAIN_THETA = "stagedomain.example"
    private const val SUBDOMAIN_ADMIN_API = "admin-api"
    private const val SUBDOMAIN_API = "api"
    private const val SUBDOMAIN_AUTH = "auth"
    private const val SUBDOMAIN_WEBSITE_BACKEND = "website-backend"
    private const val API_SUFFIX = "/api/"
    /**
     * Full cluster hosts; the billing and PayPal branches put a service label in front of these.
     */
    private const val EKS_PRODUCTION = "op-live-eks-eu-west-1.stagedomain.example"
    private const val EKS_STAGING = "op-stage-eks-eu-west-1.stagedomain.example"
    private const val EKS_THETA = "op-dev-eks-eu-west-1.stagedomain.example"
    private const val HOST_BILLING_API = "op-billing-subscriptions-api"
    private const val HOST_PAYPAL = "op-gw-paypal"
    /**
     * Cluster labels inserted between a service label and the domain, for example in the theta
     * website-backend and receipts URLs.
     */
    private const val K8S_STAGING_EXTERNAL = "k8s-eu-west-1-stage.external"
    private const val K8S_STAGING_INTERNAL = "k8s-eu-west-1-stage.internal"
    private const val K8S_THETA_EXTERNAL = "k8s-eu-central-1-theta.external"
    private const val K8S_THETA_INTERNAL = "k8s-eu-central-1-theta.internal"
    /**
     * The PATH_ constants are used as the leftmost host label, not as URL paths; buildUrlForType
     * passes them as buildHttpsUrl's subdomain argument.
     */
    private const val PATH_API = "triangle-ng"
    private const val PATH_CARD_MOBILE_EDGE = "card-mobile-edge"
    private const val PATH_HARDWARE_MOBILE_EDGE = "hardware-mobile-edge"
    private const val PATH_PAYOUT_REPORTS_EDGE = "payout-reports-edge"
    private const val PATH_PAYOUT_SETTINGS_EDGE = "payout-settings-edge"
    private const val PATH_RECEIPTS_MOBILE_EDGE = "receipts-mobile-edge"
    private const val PATH_SALES_RECEIPTS = "sales-receipt"
    private const val PATH_SALESFORCE_GATEWAY = "salesforce-gateway"
    private const val PATH_SOLO_EDGE = "solo-edge"
    /**
     * Appended after the host by buildHttpsUrl, which adds the leading and trailing slashes.
     */
    private const val REFERRALS_PATH = "v0.1/referrals"
    private const val FLEET_PRODUCTION = "api.fleetdomain.example"
    private const val FLEET_STAGING = "api.fleet.stage-pci-shared.fleetdomain.example"
    private const val FLEET_THETA = "api.fleet.dev-pci-shared.fleetdomain.example"
    /**
     * Already carries both slashes, so it is concatenated directly onto the host without going
     * through buildHttpsUrl.
     */
    private const val IMAGES_PATH = "/v1/images/merchants/"
    private const val UCD_PATH = "ucd"

    /**
     * Must be declared above urls: object properties initialize in source order, and urls calls
     * buildUrlForType, which reads this map.
     */
    private val environmentDomains = mapOf(
        EnvironmentType.PRODUCTION to DOMAIN_PRODUCTION,
        EnvironmentType.STAGING to DOMAIN_STAGING,
        EnvironmentType.THETA to DOMAIN_THETA,
    )

    /**
     * buildUrlForType calls this first, so an environment with no entry here throws
     * IllegalArgumentException instead of reaching any branch that returns null.
     */
    private fun getEnvironmentDomain(environment: EnvironmentType): String = environmentDomains[environment]
        ?: throw IllegalArgumentException("Unknown environment: $environment")

    /**
     * Drives the URL table: only keys in this set are ever resolved. It is declared above urls
     * because buildEnvironmentMap iterates it while urls is being initialized.
     */
    private val allUrlTypes = setOf(
        URL_TYPE_API,
        URL_TYPE_HARDWARE_MOBILE_EDGE,
        URL_TYPE_DASHBOARD,
        URL_TYPE_CARD,
        URL_TYPE_API_GATEWAY,
        URL_TYPE_FLEET_BASE_URL,
        URL_TYPE_SALESFORCE_GATEWAY,
        URL_TYPE_SALESFORCE_CRM,
        URL_TYPE_PAYMENTS_REGISTRY,
        URL_TYPE_REFERRALS,
        URL_TYPE_RECEIPTS,
        URL_TYPE_AUTH,
        URL_TYPE_AUTO_RECEIPTS,
        URL_TYPE_MARKETPLACE,
        URL_TYPE_ONLINE_STORE_ADMIN,
        URL_TYPE_IMAGE_SEARCH,
        URL_TYPE_FLEET,
        URL_TYPE_PAYOUT_SETTINGS,
        URL_TYPE_OTEL_COLLECTOR,
        URL_TYPE_PAYPAL,
        URL_TYPE_WEBSITE_BACKEND,
        URL_TYPE_PAYOUT_REPORTS,
        URL_TYPE_PAYOUT_SETTINGS_EDGE,
        URL_TYPE_BILLING_SUBSCRIPTIONS_API,
        URL_TYPE_CUSTOMER_DIRECTORY_API,
        URL_TYPE_SOLO_EDGE,
        URL_TYPE_HI,
        URL_TYPE_PERMISSIONS_ADMIN_INTERNAL_URL,
        URL_TYPE_SHOP,
        URL_TYPE_MESSAGING,
        URL_TYPE_METAMORPHOSIS,
        URL_TYPE_ORDER_AND_PAY,
        URL_TYPE_IMAGE_SERVICE,
        URL_TYPE_WEBSOCKET_GATEWAY,
        URL_TYPE_SALES_RECEIPTS
    )

    /**
     * Returns null when the key has no branch or when its branch defines nothing for the
     * environment; buildEnvironmentMap then leaves that key out. Adding a service needs both a
     * branch here and an entry in allUrlTypes.
     */
    private fun buildUrlForType(environment: EnvironmentType, urlType: String): String? {
        val domain = getEnvironmentDomain(environment)
        return when (urlType) {
            URL_TYPE_API -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> buildHttpsUrl(PATH_API, domain)
                EnvironmentType.THETA -> buildHttpsUrl("$PATH_API-theta", domain)
                else -> null
            }
            URL_TYPE_SOLO_EDGE -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> buildHttpsUrl(PATH_SOLO_EDGE, domain)
                EnvironmentType.THETA -> "https://$PATH_SOLO_EDGE-theta.$domain/"
                else -> null
            }
            URL_TYPE_SALES_RECEIPTS -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> buildHttpsUrl(PATH_SALES_RECEIPTS, domain)
                // Theta uses a fixed host that has nothing to do with the theta domain.
                EnvironmentType.THETA -> "https://pos-sales-receipt-public.fleet.dev.eu-west-1.fleetdomain.example/"
                else -> null
            }
            // No scheme and no trailing slash; staging gives
            // "card-mobile-edge-stage.stagedomain.example".
            URL_TYPE_CARD -> when (environment) {
                EnvironmentType.PRODUCTION -> "$PATH_CARD_MOBILE_EDGE.$domain"
                EnvironmentType.STAGING -> "$PATH_CARD_MOBILE_EDGE-stage.$domain"
                EnvironmentType.THETA -> "$PATH_CARD_MOBILE_EDGE-theta.$domain"
                else -> null
            }
            URL_TYPE_MESSAGING -> when (environment) {
                EnvironmentType.PRODUCTION -> "https://messaging.fleet.live.eu-west-1.fleetdomain.example"
                EnvironmentType.STAGING -> "https://messaging.fleet.stage.eu-west-1.fleetdomain.example"
                EnvironmentType.THETA -> "https://messaging.fleet.dev.eu-west-1.fleetdomain.example"
                else -> null
            }

            URL_TYPE_HARDWARE_MOBILE_EDGE -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> buildHttpsUrl(
                    PATH_HARDWARE_MOBILE_EDGE,
                    domain
                )

                EnvironmentType.THETA -> "https://$PATH_HARDWARE_MOBILE_EDGE-theta.$domain/"
                else -> null
            }

            URL_TYPE_AUTH -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> buildHttpsUrl(SUBDOMAIN_AUTH, domain)
                EnvironmentType.THETA -> buildHttpsUrl("$SUBDOMAIN_AUTH-theta", domain)
                else -> null
            }
            URL_TYPE_SHOP -> when (environment) {
                EnvironmentType.PRODUCTION -> "https://${"store"}.$domain/"
                EnvironmentType.STAGING -> "https://storefront-vercel.$domain/"
                EnvironmentType.THETA -> "https://storefront-vercel.$domain/"
                else -> null
            }
            URL_TYPE_WEBSITE_BACKEND -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> buildHttpsUrl(SUBDOMAIN_WEBSITE_BACKEND, domain)
                EnvironmentType.THETA -> "https://$SUBDOMAIN_WEBSITE_BACKEND.$K8S_THETA_EXTERNAL.$domain/"
                else -> null
            }
            URL_TYPE_AUTO_RECEIPTS -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> "https://$SUBDOMAIN_API.$domain"
                EnvironmentType.THETA -> "https://$SUBDOMAIN_API-theta.$domain"
                else -> null
            }
            URL_TYPE_WEBSOCKET_GATEWAY -> when (environment) {
                // Bare host with no scheme, for example "socket.paydomain.example" in production.
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> "socket.$domain"
                EnvironmentType.THETA -> "socket-dev.$domain"
                else -> null
            }
            URL_TYPE_SALESFORCE_GATEWAY -> when (environment) {
                EnvironmentType.PRODUCTION -> "https://sf-gateway-api.$domain/"
                EnvironmentType.STAGING -> buildHttpsUrl("$PATH_SALESFORCE_GATEWAY.$K8S_STAGING_INTERNAL", domain)
                EnvironmentType.THETA -> buildHttpsUrl("$PATH_SALESFORCE_GATEWAY.$K8S_THETA_INTERNAL", domain)
                else -> null
            }

            URL_TYPE_API_GATEWAY -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> buildHttpsUrl(
                    SUBDOMAIN_API,
                    domain
                )

                EnvironmentType.THETA -> buildHttpsUrl("$SUBDOMAIN_API-theta", domain)
                else -> null
            }

            URL_TYPE_CUSTOMER_DIRECTORY_API -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> buildHttpsUrl(
                    SUBDOMAIN_API,
                    domain,
                    UCD_PATH
                )

                EnvironmentType.THETA -> buildHttpsUrl("${SUBDOMAIN_API}-theta", domain, UCD_PATH)
                else -> null
            }

            URL_TYPE_FLEET_BASE_URL -> when (environment) {
                // No scheme; production gives "paydomain.example/".
                EnvironmentType.PRODUCTION -> "$domain/"
                EnvironmentType.STAGING -> "fleet.stage.fleetdomain.example/"
                EnvironmentType.THETA -> "fleet.dev.fleetdomain.example/"
                else -> null
            }

            URL_TYPE_PAYMENTS_REGISTRY -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> buildHttpsUrl(
                    SUBDOMAIN_API,
                    domain
                )

                EnvironmentType.THETA -> buildHttpsUrl("$SUBDOMAIN_API-theta", domain)
                else -> null
            }
            URL_TYPE_PAYOUT_SETTINGS -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> "https://$SUBDOMAIN_API.$domain"
                EnvironmentType.THETA -> "https://$SUBDOMAIN_API-theta.$domain"
                else -> null
            }

            URL_TYPE_PERMISSIONS_ADMIN_INTERNAL_URL -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> "https://permissions-admin-internal.$domain"
                EnvironmentType.THETA -> "https://permissions-admin-theta-internal.$domain"
                else -> null
            }
            URL_TYPE_ONLINE_STORE_ADMIN -> when (environment) {
                EnvironmentType.PRODUCTION -> "https://$SUBDOMAIN_ADMIN_API.storedomain.example/"
                EnvironmentType.STAGING -> "https://$SUBDOMAIN_ADMIN_API.preprodstore.example/"
                EnvironmentType.THETA -> "https://$SUBDOMAIN_ADMIN_API.thetastore.example/"
                else -> null
            }

            URL_TYPE_PAYOUT_SETTINGS_EDGE -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> buildHttpsUrl(
                    PATH_PAYOUT_SETTINGS_EDGE,
                    domain
                )

                EnvironmentType.THETA -> "https://$PATH_PAYOUT_SETTINGS_EDGE-theta.$domain/"

                else -> null
            }

            URL_TYPE_HI -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> "https://hi.$domain"
                EnvironmentType.THETA -> "https://hi-theta.$domain"
                else -> null
            }

            URL_TYPE_FLEET -> when (environment) {
                EnvironmentType.PRODUCTION -> "https://$FLEET_PRODUCTION/"
                EnvironmentType.STAGING -> "https://$FLEET_STAGING/"
                EnvironmentType.THETA -> "https://$FLEET_THETA/"
                else -> null
            }

            URL_TYPE_DASHBOARD -> when (environment) {
                EnvironmentType.PRODUCTION -> "https://me.$domain/"
                EnvironmentType.STAGING -> buildHttpsUrl("dashboard", domain)
                EnvironmentType.THETA -> buildHttpsUrl("dashboard-theta", domain)
                else -> null
            }
            URL_TYPE_OTEL_COLLECTOR -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> "https://6f74656c.$domain"
                EnvironmentType.THETA -> "https://6F74656C2D7468657461.$domain"
                else -> null
            }

            URL_TYPE_ORDER_AND_PAY -> when (environment) {
                EnvironmentType.PRODUCTION -> "https://$SUBDOMAIN_API.orderandpay.$domain"
                // Uses DOMAIN_STAGING directly instead of domain; the two have the same value for
                // both staging and theta.
                EnvironmentType.STAGING, EnvironmentType.THETA -> "https://$SUBDOMAIN_API.orderandpay.$DOMAIN_STAGING"
                else -> null
            }

            URL_TYPE_IMAGE_SEARCH -> when (environment) {
                EnvironmentType.PRODUCTION -> "https://apigw.magicpay.$domain$IMAGES_PATH"
                EnvironmentType.STAGING, EnvironmentType.THETA -> "https://apigw.staging.imagedomain.example$IMAGES_PATH"
                else -> null
            }

            URL_TYPE_IMAGE_SERVICE -> when (environment) {
                EnvironmentType.PRODUCTION -> "https://images.$domain"
                EnvironmentType.STAGING -> "https://images.$DOMAIN_STAGING"
                EnvironmentType.THETA -> "https://images-dev.$DOMAIN_STAGING"
                else -> null
            }

            URL_TYPE_BILLING_SUBSCRIPTIONS_API -> when (environment) {
                EnvironmentType.PRODUCTION -> "https://$HOST_BILLING_API.$EKS_PRODUCTION$API_SUFFIX"
                EnvironmentType.STAGING -> "https://$HOST_BILLING_API.$EKS_STAGING$API_SUFFIX"
                EnvironmentType.THETA -> "https://$HOST_BILLING_API.$EKS_THETA$API_SUFFIX"
                else -> null
            }

            URL_TYPE_MARKETPLACE -> when (environment) {
                // The same URL for all three environments.
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING, EnvironmentType.THETA -> "https://www.marketdomain.example/"
                else -> null
            }

            URL_TYPE_RECEIPTS -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> "https://$PATH_RECEIPTS_MOBILE_EDGE.$domain"
                EnvironmentType.THETA -> "https://$PATH_RECEIPTS_MOBILE_EDGE.$K8S_THETA_EXTERNAL.$domain"
                else -> null
            }

            URL_TYPE_SALESFORCE_CRM -> when (environment) {
                // Only production has a value, so getUrl throws for this key in staging and theta.
                EnvironmentType.PRODUCTION -> "https://cloud.crm.$domain/7YymxVp5Rn"
                else -> null
            }

            URL_TYPE_PAYPAL -> when (environment) {
                EnvironmentType.PRODUCTION -> "https://$HOST_PAYPAL.$EKS_PRODUCTION"
                EnvironmentType.STAGING -> "https://$HOST_PAYPAL.$EKS_STAGING"
                EnvironmentType.THETA -> "https://$HOST_PAYPAL.$EKS_THETA"
                else -> null
            }

            URL_TYPE_PAYOUT_REPORTS -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> buildHttpsUrl(
                    PATH_PAYOUT_REPORTS_EDGE,
                    domain
                )

                EnvironmentType.THETA -> "https://$PATH_PAYOUT_REPORTS_EDGE-theta.$domain/"

                else -> null
            }

            URL_TYPE_REFERRALS -> when (environment) {
                EnvironmentType.PRODUCTION, EnvironmentType.STAGING -> buildHttpsUrl(
                    SUBDOMAIN_API,
                    domain,
                    REFERRALS_PATH
                )

                EnvironmentType.THETA -> buildHttpsUrl(
                    SUBDOMAIN_API,
                    domain,
                    REFERRALS_PATH
                )

                else -> null
            }

            URL_TYPE_METAMORPHOSIS -> when (environment) {
                EnvironmentType.PRODUCTION -> "https://metamorphosis-ext.fleet.live.eu-west-1.fleetdomain.example"
                EnvironmentType.STAGING, EnvironmentType.THETA -> "https://metamorphosis-ext.fleet.dev.eu-west-1.fleetdomain.example"
                else -> null
            }

            else -> null
        }
    }

    private fun buildHttpsUrl(subdomain: String, domain: String, path: String = ""): String {
        val pathWithSlash = if (path.isNotEmpty()) "/$path" else ""
        return "https://$subdomain.$domain$pathWithSlash/"
    }

    /**
     * Built once when the object initializes, so each URL string is computed once and later getUrl
     * calls only read the map.
     */
    private val urls: Map<EnvironmentType, Map<String, String>> = mapOf(
        Pair(
            EnvironmentType.PRODUCTION,
            buildEnvironmentMap(EnvironmentType.PRODUCTION),
        ),
        Pair(
            EnvironmentType.STAGING,
            buildEnvironmentMap(EnvironmentType.STAGING),
        ),
        Pair(
            EnvironmentType.THETA,
            buildEnvironmentMap(EnvironmentType.THETA),
        ),
    )

    /**
     * mapNotNull drops the keys whose branch returns null, so each environment's map holds only
     * the URLs that are defined for it.
     */
    private fun buildEnvironmentMap(environment: EnvironmentType): Map<String, String> = allUrlTypes.mapNotNull { urlType ->
        buildUrlForType(environment, urlType)?.let { urlType to it }
    }.toMap()

    private val tapOnPhoneUrls: Map<EnvironmentType, String> = mapOf(
        Pair(
            EnvironmentType.PRODUCTION,
            buildHttpsUrl(PATH_HARDWARE_MOBILE_EDGE, DOMAIN_PRODUCTION),
        ),
        Pair(
            EnvironmentType.STAGING,
            buildHttpsUrl(PATH_HARDWARE_MOBILE_EDGE, DOMAIN_STAGING),
        ),
        Pair(
            EnvironmentType.THETA,
            "https://$PATH_HARDWARE_MOBILE_EDGE-theta.$DOMAIN_THETA/",
        ),
    )

    /**
     * Each environment has one entry; the gRPC flag is true in all three.
     */
    private val settings: Map<EnvironmentType, Map<String, Boolean>> = mapOf(
        Pair(
            EnvironmentType.PRODUCTION,
            mapOf(
                Pair(
                    SETTING_GRPC_CONNECTION_SECURE,
                    true,
                ),
            ),
        ),
        Pair(
            EnvironmentType.STAGING,
            mapOf(
                Pair(
                    SETTING_GRPC_CONNECTION_SECURE,
                    true,
                ),
            ),
        ),
        Pair(
            EnvironmentType.THETA,
            mapOf(
                Pair(
                    SETTING_GRPC_CONNECTION_SECURE,
                    true,
                ),
            ),
        ),
    )

    /**
     * Resolves the environment name first, so a bad name throws before the setting is looked up. A
     * valid environment with an unknown setting throws with both values in the message.
     */
    fun getSetting(environment: String, setting: String): Boolean = settings[environment.stringToEnvironmentType()]
        ?.get(setting)
        ?: throw IllegalArgumentException("Unknown setting combination: environment='$environment', setting='$setting'")

    /**
     * Reads the precomputed table; the name is matched case-insensitively, so "Theta" works.
     */
    fun getTapOnPhoneUrl(environment: String): String = tapOnPhoneUrls[environment.stringToEnvironmentType()]
        ?: throw IllegalArgumentException("Unknown tap-on-phone environment: '$environment'")

    /**
     * Converts with stringToEnvironmentType, which lowercases the name without depending on the
     * locale. Any name other than staging, theta or production throws at that point.
     */
    fun getUrl(environment: String, apiType: String): String = getUrl(environment.stringToEnvironmentType(), apiType)

    /**
     * Throws when apiType has no entry for the environment. For example, salesforce_crm in staging
     * throws, because its branch returns null and the key was left out of the table.
     */
    fun getUrl(environmentType: EnvironmentType, apiType: String): String = urls[environmentType]
        ?.get(apiType)
        ?: throw IllegalArgumentException("Unknown URL combination: environment='$environmentType', apiType='$apiType'")

    // Helper function to convert string to EnvironmentType
    private fun String.stringToEnvironmentType(): EnvironmentType = when (this.lowercase()) {
        "staging" -> EnvironmentType.STAGING
        "theta" -> EnvironmentType.THETA
        "production" -> EnvironmentType.PRODUCTION
        else -> throw IllegalArgumentException("Unknown environment: $this")
    }
}
