/*
 * Holds an unread count for one package, with an optional class name and a type code. New items
 * start as TYPE_OTHER, and the count, class and type can all be changed later.
 */
package com.valtazo.datamodel;

public class NotificationItem {

    /**
     * Type codes for mType; nothing in this class checks that setType receives one of these three.
     */
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_MISSED_CALL = 1;
    public static final int TYPE_SMS = 2;

    private String mPackageName;
    private int mCount;
    private String mClassName;
    private int mType;

    public NotificationItem(String packageName, int count) {

        mPackageName = packageName;
        mCount = count;
        mType = TYPE_OTHER;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String className) {
        this.mClassName = className;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

}
