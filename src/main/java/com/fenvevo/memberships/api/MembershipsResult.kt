/*
 * Holds one page of memberships with a canLoadMore flag for further paging.
 */
package com.fenvevo.memberships.api

data class MembershipsResult(
    val memberships: List<Membership>,
    val canLoadMore: Boolean,
)
