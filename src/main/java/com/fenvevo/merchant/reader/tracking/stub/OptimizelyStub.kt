/*
 * An injectable Optimizely with no body; its parent interfaces show no members.
 */
package com.fenvevo.merchant.reader.tracking.stub

import com.fenvevo.optimizely.Optimizely
import javax.inject.Inject

class OptimizelyStub @Inject constructor() : Optimizely
