package com.sdk.core;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects that cannot travel in an intent's extras from the sender to the receiver in the
 * same process: the intent carries only a number under the key, the object stays here.
 */
public class IntentObjectStore
{
    private static final IntentObjectStore instance = new IntentObjectStore();

    private final Map<Long, Object> objects = new HashMap<Long, Object>();
    private long lastId;

    public static IntentObjectStore getInstance()
    {
        return instance;
    }

    public synchronized void put(Intent intent, String key, Object value)
    {
        // Ids start at 1, so the default 0 that get() reads for a missing extra never matches a
        // stored object.
        long id = ++lastId;
        objects.put(id, value);
        // Overwrites any extra the intent already holds under this key.
        intent.putExtra(key, id);
    }

    /**
     * Returns the object put for the intent under the key, once; null when there is none.
     */
    public synchronized Object get(Intent intent, String key)
    {
        long id = intent.getLongExtra(key, 0);
        // An object that is never fetched stays in the map for the life of the process.
        return objects.remove(id);
    }
}
