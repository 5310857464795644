package com.fenvevo.core.system.config

import javax.inject.Inject

/** Gives the Android build version to the code that checks it; no caller asks it yet. */
class BuildVersionProvider @Inject constructor()
