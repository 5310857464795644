package com.fenvevo.identity.auth.implementation.sso.dpop

import java.security.PrivateKey
import java.security.interfaces.ECPublicKey

/** The key pair DPoP proofs are signed with. */
internal data class DPoPKeyPair(val privateKey: PrivateKey, val publicKey: ECPublicKey)
