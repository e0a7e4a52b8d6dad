package com.prirera.interact.helpers

/**
 * Registered for IPopupHelperService; the helper work itself is done by PopupHelper.
 */
class PopupHelperService : IPopupHelperService
