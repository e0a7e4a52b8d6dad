package com.prirera.interact.helpers

/**
 * Lets code resolve KeyboardHelper through the ServiceLocator.
 */
interface IKeyboardHelperService
