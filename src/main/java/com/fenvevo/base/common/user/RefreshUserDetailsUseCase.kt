/*
 * Suspending use case that reports success or failure as Result<Unit>.
 */
package com.fenvevo.base.common.user

interface RefreshUserDetailsUseCase {

    suspend operator fun invoke(): Result<Unit>
}
