package com.shared.bookmark;

/**
 * A failure of a BookmarkStore.
 */
public class BookmarkStoreException extends Exception {
}
