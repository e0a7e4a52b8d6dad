package com.prirera.interact.helpers

/**
 * Registered for IKeyboardHelperService; the helper work itself is done by KeyboardHelper.
 */
class KeyboardHelperService : IKeyboardHelperService
