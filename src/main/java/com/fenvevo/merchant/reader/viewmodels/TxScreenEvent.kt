/*
 * Event type for transaction screens; Close carries no data and exists once.
 */
package com.fenvevo.merchant.reader.viewmodels

interface TxScreenEvent {
    object Close : TxScreenEvent
}
