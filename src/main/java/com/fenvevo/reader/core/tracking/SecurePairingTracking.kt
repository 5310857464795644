package com.fenvevo.reader.core.tracking

/** Where the reader core reports the secure pairing with a reader; nothing reports through it yet. */
interface SecurePairingTracking
