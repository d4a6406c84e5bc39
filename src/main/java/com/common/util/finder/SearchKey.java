package com.common.util.finder;

/**
 * What a finder is asked to look for: the options the download request carries.
 */
public class SearchKey
{
    /**
     * Kept as given, without parsing.
     */
    private final String options;

    public SearchKey(String options)
    {
        this.options = options;
    }

    public String getOptions()
    {
        return options;
    }
}
