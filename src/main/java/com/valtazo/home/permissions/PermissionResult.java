package com.valtazo.home.permissions;

/**
 * Callback receiving the outcome of a permission request, one method per outcome.
 */
public interface PermissionResult {

    /* call when permission granted
     * */
    void permissionGranted();

    /* call when permission denied
     * */
    void permissionDenied();

    /* call when permission forever denied
     * */
    void permissionForeverDenied();
}
