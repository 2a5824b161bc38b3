package com.valtazo.home.util;

import com.valtazo.home.ParseTools.ParseObjects.Invitation;

/**
 * Sorts slides by order, lowest first.
 */
public class SlideDescriptor implements Comparable {
    /**
     * The special slides use negative values, and their type and order differ: register is type -1
     * but order -2, and notice board is type -2 but order -1.
     */
    public static final int SLIDE_TYPE_REGISTER = -1;
    public static final int SLIDE_TYPE_NOTICE_BOARD = -2;
    public static final int SLIDE_TYPE_COMPANION = -3;
    public static final int SLIDE_TYPE_CLOCK = -4;


    public static final int SLIDE_ORDER_REGISTER = -2;
    public static final int SLIDE_ORDER_NOTICE_BOARD = -1;
    public static final int SLIDE_ORDER_COMPANION = -3;
    public static final int SLIDE_ORDER_CLOCK = -4;

    public static final int SLIDE_ORDER_HOME = 0;
    public static final int SLIDE_TYPE_HOME = 0;

    public static final int SLIDE_ORDER_PEOPLE = 1;
    public static final int SLIDE_TYPE_PEOPLE = 1;

    public static final int SLIDE_ORDER_APPLICATION = 2;
    public static final int SLIDE_TYPE_APPLICATION = 2;

    public static final int SLIDE_ORDER_BOOKMARKS = 3;
    public static final int SLIDE_TYPE_BOOKMARKS = 3;

    public static final int SLIDE_ORDER_PHOTO = 4;
    public static final int SLIDE_TYPE_PHOTO = 4;

    public static final int SLIDE_ORDER_SETTINGS = 5;
    public static final int SLIDE_TYPE_SETTINGS = 5;

    public static final int SLIDE_ORDER_DIRECTIONS = 8;
    public static final int SLIDE_TYPE_DIRECTIONS = 8;

    public static final int SLIDE_ORDER_SOS = 9;
    public static final int SLIDE_TYPE_SOS = 9;

    public static final int SLIDE_ORDER_REMINDER = 11;
    public static final int SLIDE_TYPE_REMINDER = 11;

    public int order;
    public int type;
    public Class<?> clss;
    public String name;
    public String slideId;
    public String slideLocalId;
    public String slideNo;
    public int status;
    public Invitation invite;
    public int serial;

    @Override
    public int compareTo(Object another) {
        // Plain subtraction is safe for these small values. Ascending order puts clock (-4) first
        // and home (0) before people (1). Passing anything but a SlideDescriptor throws
        // ClassCastException.
        return order - ((SlideDescriptor)another).order;
    }
}
