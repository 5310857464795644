/*
 * An injectable NotifyFirstTransactionSuccessUseCase that declares nothing of its own, built
 * without dependencies.
 */
package com.fenvevo.merchant.reader.tracking.stub

import com.fenvevo.merchant.activation.NotifyFirstTransactionSuccessUseCase
import javax.inject.Inject

class NotifyFirstTransactionSuccessUseCaseStub @Inject constructor() : NotifyFirstTransactionSuccessUseCase
