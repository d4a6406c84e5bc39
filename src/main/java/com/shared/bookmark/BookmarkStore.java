package com.shared.bookmark;

/**
 * A store of bookmarks that the application closes when it terminates.
 */
public interface BookmarkStore {
    /**
     * BookmarkStoreException is checked, so every caller must handle a failed close.
     */
    void close() throws BookmarkStoreException;
}
