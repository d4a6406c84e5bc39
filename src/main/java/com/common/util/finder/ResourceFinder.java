package com.common.util.finder;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The finders that turn a page URI into the URI of the resource to download. The code that has a
 * finder registers it here.
 */
public class ResourceFinder
{
    /**
     * Looks up the resource for a page URI. find runs on a background thread.
     */
    public interface Finder
    {
        boolean canFind(Uri uri);

        FindResult find(Uri uri, SearchKey key);
    }

    private static final ResourceFinder instance = new ResourceFinder();

    /**
     * Kept in registration order, and findFinder asks the finders in that order, so the first to
     * claim a URI wins.
     */
    private final List<Finder> finders = new ArrayList<Finder>();

    public static ResourceFinder getInstance()
    {
        return instance;
    }

    /**
     * Registering the same finder twice keeps two entries; nothing here removes a finder.
     */
    public synchronized void register(Finder finder)
    {
        finders.add(finder);
    }

    /**
     * Returns the first registered finder that can find the URI, or null.
     */
    public synchronized Finder findFinder(Uri uri)
    {
        // canFind runs under the lock, so a slow canFind holds up register and other lookups.
        for (Finder finder : finders)
        {
            if (finder.canFind(uri))
            {
                return finder;
            }
        }
        return null;
    }
}
