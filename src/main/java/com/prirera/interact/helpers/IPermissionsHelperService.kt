package com.prirera.interact.helpers

/**
 * Lets code resolve PermissionsHelper through the ServiceLocator.
 */
interface IPermissionsHelperService
