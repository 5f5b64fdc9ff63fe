/*
 * Lists the orders the server list can take and turns a stored name back into one of them.
 */
package cc.vpn;

/**
 * Order of the server list. Stored by name in the preferences.
 */
public enum SortMode {
    DEFAULT,
    COUNTRY,
    DISTANCE,
    CAPACITY,
    PING;

    /**
     * Returns DEFAULT for a null or unknown name.
     */
    public static SortMode fromString(String name) {
        // The match against name() is exact and case-sensitive, so a stored name with other casing
        // falls back to DEFAULT.
        if (name != null) {
            for (SortMode mode : values()) {
                if (mode.name().equals(name))
                    return mode;
            }
        }
        return DEFAULT;
    }
}
