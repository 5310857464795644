package com.fenvevo.merchant.reader.offline.network.api.healthcheck

import javax.inject.Inject

/** The offline service's health check; nothing in the SDK asks it yet. */
interface OfflineHealthCheckRepository

class OfflineHealthCheckRepositoryImpl @Inject constructor() : OfflineHealthCheckRepository
