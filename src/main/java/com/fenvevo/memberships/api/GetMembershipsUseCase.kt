/*
 * Declares a suspending paged search with empty text, offset 0 and limit 20 by default.
 */
package com.fenvevo.memberships.api

interface GetMembershipsUseCase {

    suspend operator fun invoke(
        searchText: String = "",
        offset: Int = 0,
        limit: Int = 20,
    ): MembershipsResult
}
