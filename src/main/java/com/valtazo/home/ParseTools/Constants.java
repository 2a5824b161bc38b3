package com.valtazo.home.ParseTools;

/**
 * Shared constants.
 */
public class Constants {

    /**
     * Request code for Settings.ACTION_MANAGE_OVERLAY_PERMISSION; differs from NewHomeActivity's own
     * request codes (0, 10, 2084).
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 5469;
}
