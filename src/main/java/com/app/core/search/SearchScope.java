package com.app.core.search;

/**
 * Where a search looks: videos only, or the whole web.
 */
public enum SearchScope {
    /**
     * Reordering these constants changes their ordinal() values and the order values() returns.
     */
    Video,
    Web,
}
