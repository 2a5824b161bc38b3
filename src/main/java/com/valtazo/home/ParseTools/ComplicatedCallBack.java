/*
 * No-op callback base, so subclasses override only the one- or three-argument onDone they need.
 */
package com.valtazo.home.ParseTools;

public abstract class ComplicatedCallBack<T> implements SimpleCallback<T> {

    @Override
    public void onDone(T object) {}

    public void onDone( T object, int e, boolean result) {
            //Do Nothing
    }

}
