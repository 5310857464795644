/*
 * Suspends until a DelegatedTokenResponse is fetched, then returns it.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate

interface FetchSoloHybridDelegatedTokenUseCase {
    suspend operator fun invoke(): DelegatedTokenResponse
}
