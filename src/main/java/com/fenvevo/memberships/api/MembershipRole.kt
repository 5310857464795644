/*
 * Models a closed set of role kinds, each a data class carrying roleKey and name. Data-class
 * equality checks the concrete subclass, so an Owner and an Admin with the same key and name are
 * unequal. A when over MembershipRole can cover every subclass without an else branch.
 */
package com.fenvevo.memberships.api

/**
 * The base properties are open so each subclass can redeclare them as its own data-class
 * constructor properties.
 */
sealed class MembershipRole(
    open val roleKey: String,
    open val name: String,
) {

    data class Owner(
        override val roleKey: String,
        override val name: String,
    ) : MembershipRole(roleKey, name)

    data class Manager(
        override val roleKey: String,
        override val name: String,
    ) : MembershipRole(roleKey, name)

    data class Admin(
        override val roleKey: String,
        override val name: String,
    ) : MembershipRole(roleKey, name)

    data class Employee(
        override val roleKey: String,
        override val name: String,
    ) : MembershipRole(roleKey, name)

    data class Developer(
        override val roleKey: String,
        override val name: String,
    ) : MembershipRole(roleKey, name)

    data class Accountant(
        override val roleKey: String,
        override val name: String,
    ) : MembershipRole(roleKey, name)

    data class CustomRole(
        override val roleKey: String,
        override val name: String,
    ) : MembershipRole(roleKey, name)
}
