package com.valtazo.home.util;

/**
 * Declares no fields or methods.
 */
public class SlidesCache {
}
