package com.fenvevo.loyalty.model

/** The loyalty server's answer to adding or updating a consumer; nothing reads its fields here. */
class ConsumerUpsert
