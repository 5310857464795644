package com.fenvevo.permissions.api

/** The host's runtime-permission prompts; callers read no members yet. */
interface PermissionsProvider
