/*
 * Keeps one user profile, email, name, several ids and image links, in static fields shared by the
 * whole process.
 */
package com.valtazo.home.ParseTools.ParseObjects;

public class User {
    public static String email;
    public static String name;
    public static String parseId;
    public static String googleId;
    public static String imageUrl;
    public static String coverUrl;
}
