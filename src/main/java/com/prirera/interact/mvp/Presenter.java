/*
 * Package-private MVP contract in which a presenter is handed its view through attachView.
 */
package com.prirera.interact.mvp;

/**
 * Presenter interface
 */

interface Presenter<V extends MvpView> {
    void attachView(V view);
}
