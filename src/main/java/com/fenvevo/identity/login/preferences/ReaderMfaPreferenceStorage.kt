package com.fenvevo.identity.login.preferences

import com.fenvevo.core.localstorage.PreferenceStorageBuilder
import javax.inject.Inject

/** The reader's store of multi-factor-login choices; nothing reads or writes it yet. */
class ReaderMfaPreferenceStorage @Inject constructor(preferenceStorageBuilder: PreferenceStorageBuilder)
