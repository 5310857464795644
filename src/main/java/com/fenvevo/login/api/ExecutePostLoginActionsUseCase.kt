package com.fenvevo.login.api

/**
 * Executes actions that are necessary after login.
 */
interface ExecutePostLoginActionsUseCase {
    /**
     * The operator form lets callers run this as useCase(), suspending until it returns.
     */
    suspend operator fun invoke()
}
