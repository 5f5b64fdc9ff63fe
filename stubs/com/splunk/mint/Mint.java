// Stand-in for Splunk Mint (crash and transaction reporting, not served here): keeps the user
// identifier, the session and the open transactions in memory and sends nothing.
package com.splunk.mint;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class Mint {
    private static final Set<String> transactions = new HashSet<String>();
    private static String userIdentifier;
    private static String apiKey;

    private Mint() {
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized void initAndStartSession(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void transactionStart(String name) {
        transactions.add(name);
    }

    public static synchronized void transactionStop(String name) {
        transactions.remove(name);
    }

    /**
     * The reason is dropped here, while Splunk Mint reports it with the cancelled transaction.
     */
    public static synchronized void transactionCancel(String name, String reason) {
        transactions.remove(name);
    }

    public static synchronized void flush() {
    }
}
