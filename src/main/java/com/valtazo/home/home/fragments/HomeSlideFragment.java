package com.valtazo.home.home.fragments;

/**
 * Holds ActivityListener, through which a slide asks its host activity (NewHomeActivity) to drop
 * the slide whose Parse object no longer exists.
 */
public class HomeSlideFragment {

    public interface ActivityListener {
        void deleteCurrentSlide(String slideParseId);
    }
}
