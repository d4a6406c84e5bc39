package com.app.core;

import com.common.util.finder.ResourceFinder;
import com.common.util.finder.SearchKey;

/**
 * Builds the search key that a download through a finder carries; the options come from the
 * download intent's OPTIONS extra.
 */
public class DownloadRequestBuilder {

    /**
     * Empty until setOptions is called.
     */
    private String options = "";

    public DownloadRequestBuilder setOptions(String options) {
        this.options = options;
        return this;
    }

    /**
     * The finder is not used: the key depends only on the options.
     */
    public SearchKey build(ResourceFinder.Finder finder) {
        return new SearchKey(options);
    }
}
