/*
 * Single-method callback interface whose implementers supply onHomePressed.
 */
package com.valtazo.home.receivers;

public interface OnHomePressedListener
{   

    public void onHomePressed();

}
