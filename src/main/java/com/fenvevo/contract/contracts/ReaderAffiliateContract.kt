package com.fenvevo.contract.contracts

/** What the host (app or SDK) decides for this part of the reader module; callers read no members yet. */
interface ReaderAffiliateContract
