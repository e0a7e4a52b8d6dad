/*
 * A generic callback that takes any number of values of one type.
 */
package com.prirera.interact.api;

public interface ICallback<T> {

    void call(T... obj);
}
