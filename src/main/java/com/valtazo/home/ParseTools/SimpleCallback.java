/*
 * Single-method callback that hands a result of type T to onDone.
 */
package com.valtazo.home.ParseTools;

public interface SimpleCallback<T> {
    void onDone(T object);
}
