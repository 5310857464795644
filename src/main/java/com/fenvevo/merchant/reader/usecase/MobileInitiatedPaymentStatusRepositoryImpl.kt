/*
 * An injectable repository implementation with no members, matching the interface, which declares
 * none.
 */
package com.fenvevo.merchant.reader.usecase

import javax.inject.Inject

class MobileInitiatedPaymentStatusRepositoryImpl @Inject constructor() : MobileInitiatedPaymentStatusRepository
