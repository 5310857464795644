/*
 * Stands in for the delegated token fetch. It returns at once, with no network call, a response
 * whose three fields are all empty strings.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.stub

import com.fenvevo.merchant.reader.hybridFwUpdate.DelegatedTokenResponse
import com.fenvevo.merchant.reader.hybridFwUpdate.FetchSoloHybridDelegatedTokenUseCase
import javax.inject.Inject

class FetchSoloHybridDelegatedTokenUseCaseStub @Inject constructor() :
    FetchSoloHybridDelegatedTokenUseCase {
    override suspend fun invoke(): DelegatedTokenResponse =
        DelegatedTokenResponse("", "", "")
}
