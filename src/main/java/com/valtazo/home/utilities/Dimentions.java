/*
 * Holds screen, notification-bar and slide sizes in public static fields that all start at zero
 * until other code assigns them; the private constructor stops instantiation.
 */
package com.valtazo.home.utilities;

public class Dimentions {

    public static final int NOTIFICATION_BAR_HDPI = 38;
    public static final int NOTIFICATION_BAR_MDPI = 25;
    public static final int NOTIFICATION_BAR_LDPI = 19;

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int notificationBarHeight = 0;

    public static int slideWidth = 0;
    public static int slideHeight = 0;

    public static int slideContentWidth = 0;
    public static int slideContentHeight = 0;

    public static int overallSpaceBetweenScreenAndSlide = 0;

    private Dimentions() {

    }
}
