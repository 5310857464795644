/*
 * Immutable value pairing a merchant's code, name and nullable logo URL with its roles.
 */
package com.fenvevo.memberships.api

data class Membership(
    val id: String,
    val merchantCode: String,
    val merchantName: String,
    val merchantLogoUrl: String?,
    val roles: List<MembershipRole>,
)
