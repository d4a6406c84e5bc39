/*
 * Process-wide singleton that maps zone names to actual zone IDs in a HashMap. Callers read, add,
 * replace and remove entries through it.
 */
package com.mopub.mobileads;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdColonyZoneIdMap {

    private static AdColonyZoneIdMap instance = new AdColonyZoneIdMap();

    private Map<String, String> zoneIdMap = new HashMap<>();

    public static AdColonyZoneIdMap getInstance() {
        return instance;
    }

    /**
     * Returns the map's live key view. It reflects later puts and removes, and removing a name
     * from it removes that entry.
     */
    public Set<String> names() {
        return zoneIdMap.keySet();
    }

    public String get(String zoneName) {
        return zoneIdMap.get(zoneName);
    }

    /**
     * Returns the ID previously stored under the name, or null if there was none.
     */
    public String put(String zoneName, String actualId) {
        return zoneIdMap.put(zoneName, actualId);
    }

    public void putAll(Map<? extends String, ? extends String> idMap) {
        zoneIdMap.putAll(idMap);
    }

    public String remove(String zoneName) {
        return zoneIdMap.remove(zoneName);
    }

    public void removeAll() {
        zoneIdMap.clear();
    }
}
