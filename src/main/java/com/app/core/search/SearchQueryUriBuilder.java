package com.app.core.search;

/**
 * Builds the URI of a search query within a scope.
 */
public abstract class SearchQueryUriBuilder {
    /**
     * Null until withScope is called.
     */
    private SearchScope scope;

    /**
     * Returns this for chaining.
     */
    public SearchQueryUriBuilder withScope(SearchScope scope) {
        this.scope = scope;
        return this;
    }

    public SearchScope getScope() {
        return scope;
    }
}
