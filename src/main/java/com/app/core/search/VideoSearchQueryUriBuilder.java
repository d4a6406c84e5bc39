package com.app.core.search;

/**
 * The search query builder of an unlocked app.
 */
public class VideoSearchQueryUriBuilder extends SearchQueryUriBuilder {

    /**
     * The search query builder of an app that is locked.
     */
    public static class LockedSearchQueryUriBuilder extends VideoSearchQueryUriBuilder {
    }
}
