package com.fenvevo.print.contract.helper

/** Maps a print failure reason to its title and message strings. */
interface FailureReasonStringMapper
