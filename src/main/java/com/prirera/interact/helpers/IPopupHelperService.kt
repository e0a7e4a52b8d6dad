package com.prirera.interact.helpers

/**
 * Lets code resolve PopupHelper through the ServiceLocator.
 */
interface IPopupHelperService
