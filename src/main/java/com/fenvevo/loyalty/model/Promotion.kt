package com.fenvevo.loyalty.model

/** A promotion of a loyalty scheme (such as its sign-up offer); only passed on to the loyalty widget here. */
class Promotion
