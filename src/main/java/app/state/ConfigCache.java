/*
 * Holds string, URL and number settings behind one read-write lock: update() refills all three
 * maps from a VariablesProvider and marks the cache loaded, clear() empties them, and the getters
 * read single entries. Because writers hold the write lock for the whole refill, a reader sees
 * either the old or the new set, never a mix.
 */
package app.state;

import android.util.Log;

import cc.vpn.network.VariablesProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConfigCache
{
    private static final String TAG = ConfigCache.class.getSimpleName();
    
    private ReadWriteLock rwLock;
    private boolean loaded;
    private Map strings;
    private Map urls;
    private Map numbers;
    
    public ConfigCache()
    {
        rwLock = new ReentrantReadWriteLock();
        strings = new HashMap();
        urls = new HashMap();
        numbers = new HashMap();
    }
    
    public int getInt(String name, int defValue)
    {
        Lock lock = rwLock.readLock();
        lock.lock();
        Serializable serializable;
        try {
            serializable = (Serializable)numbers.get(name);
        } finally {
            lock.unlock();
        }
        // A missing key or a non-Number value yields defValue; other numbers are truncated, so a
        // stored 80.7 returns 80.
        if(serializable != null && (serializable instanceof Number)) {
            defValue = ((Number)serializable).intValue();
        }
        return defValue;
    }
    
    public String getUrl(String name)
    {
        Lock lock = rwLock.readLock();
        lock.lock();
        try {
            // Returns null for an absent name; there is no default.
            return (String)urls.get(name);
        } finally {
            lock.unlock();
        }
    }
    
    public void update(VariablesProvider variablesProvider)
    {
        Log.d(TAG, String.format("Updating %d strings and %d urls",
            variablesProvider.getStrings().size(), variablesProvider.getUrls().size()));
        Lock lock = rwLock.writeLock();
        lock.lock();
        try {
            // Clearing first ensures keys missing from the new provider do not linger from an
            // earlier update.
            strings.clear();
            strings.putAll(variablesProvider.getStrings());
            urls.clear();
            urls.putAll(variablesProvider.getUrls());
            numbers.clear();
            numbers.putAll(variablesProvider.getPrefs());
            loaded = true;
        } finally {
            lock.unlock();
        }
    }
    
    public boolean isLoaded()
    {
        Lock lock = rwLock.readLock();
        lock.lock();
        try {
            return loaded;
        } finally {
            lock.unlock();
        }
    }
    
    public void clear()
    {
        Lock lock = rwLock.writeLock();
        lock.lock();
        try {
            // After this, isLoaded() reports false and every getter returns its default or null
            // until the next update().
            loaded = false;
            strings = new HashMap();
            urls = new HashMap();
            numbers = new HashMap();
        } finally {
            lock.unlock();
        }
    }
}
