package com.prirera.interact.applinks

/**
 * Presenter of the app links page.
 */
interface IAppLinksPresenter
