package com.prirera.interact.helpers

/**
 * Registered for IPermissionsHelperService; the helper work itself is done by PermissionsHelper.
 */
class PermissionsHelperService : IPermissionsHelperService
