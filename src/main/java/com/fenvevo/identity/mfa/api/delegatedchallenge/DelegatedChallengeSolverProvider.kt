/*
 * Suspending contract to solve a delegated challenge from an Activity; challengeId is optional.
 */
package com.fenvevo.identity.mfa.api.delegatedchallenge

import android.app.Activity

interface DelegatedChallengeSolverProvider {
    suspend fun solveChallengeIfExisted(
        activity: Activity,
        challengeId: String? = null,
    )
}
