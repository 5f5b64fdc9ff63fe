/*
 * Holds process-wide session state, the current UserStatus, a ready flag and one ConfigCache, in
 * static fields behind a read-write lock. Each login-related entry point follows the same order:
 * persist through PrefsStore, reset() the state, then start AccountService's login, so the login
 * begins with no stale status or config.
 */
package app.state;

import android.content.Context;
import android.util.Log;

import cc.vpn.domain.UserStatus;
import cc.vpn.service.AccountService;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class UserRegistry
{
    private static final String TAG = UserRegistry.class.getSimpleName();
    private static ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private static UserStatus userStatus;
    private static boolean ready;
    /**
     * Never reassigned: reset() clears this instance, so code holding a reference sees the emptied
     * cache rather than a stale copy.
     */
    private static ConfigCache config = new ConfigCache();
    
    private UserRegistry()
    {
        Log.d(TAG, "New registry instance created");
    }
    
    public static UserStatus getUserStatus()
    {
        return readUserStatus();
    }
    
    public static void logout(Context context)
    {
    	// Null credentials with remember-me off clear both the stored login and PrefsStore's
    	// static copy.
    	PrefsStore.saveCredentials(context, null, null, false, false);
        reset();
        AccountService.startLogin(context);
    }
    
    public static void setLoginToken(Context context, String token)
    {
        PrefsStore.setLoginToken(context, token);
        reset();
        AccountService.startLogin(context);
    }
    
    public static void rememberCredentials(Context context, String username, String password)
    {
    	// Always passes false for the hash flag; remember-me is forced on here.
    	PrefsStore.saveCredentials(context, username, password, false, true);
        reset();
        AccountService.startLogin(context);
    }

    public static void saveCredentials(Context context, String username, String password, boolean rememberMe)
    {
    	// Differs from rememberCredentials only in letting the caller choose remember-me.
    	PrefsStore.saveCredentials(context, username, password, false, rememberMe);
        reset();
        AccountService.startLogin(context);
    }
    
    public static void setUserStatus(UserStatus status)
    {
        Lock lock = rwLock.writeLock();
        lock.lock();
        try {
            userStatus = status;
        } finally {
            lock.unlock();
        }
    }
    
    public static void setReady(boolean flag)
    {
        Lock lock = rwLock.writeLock();
        lock.lock();
        try {
            ready = flag;
        } finally {
            lock.unlock();
        }
    }
    
    public static ConfigCache getConfig()
    {
        return readConfig();
    }
    
    public static void reset()
    {
        Lock lock = rwLock.writeLock();
        lock.lock();
        try {
            userStatus = null;
            ready = false;
            // Clears the shared cache in place, so its isLoaded() turns false until it is
            // refilled.
            config.clear();
        } finally {
            lock.unlock();
        }
    }
    
    public static boolean isReady()
    {
        Lock lock = rwLock.readLock();
        lock.lock();
        try {
            return ready;
        } finally {
            lock.unlock();
        }
    }
    
    public static boolean isStatusInvalid()
    {
        Lock lock = rwLock.readLock();
        lock.lock();
        boolean flag;
        try {
            flag = false;
            // True only when a status is set and hasNoSubscription() is false; a null status gives
            // false.
            if(userStatus != null && !userStatus.hasNoSubscription()) {
                flag = true;
            }
        } finally {
            lock.unlock();
        }
        return flag;
    }
    
    private static ConfigCache readConfig()
    {
        Lock lock = rwLock.readLock();
        lock.lock();
        try {
            // The lock covers only reading the reference; later use of the cache relies on
            // ConfigCache's own locking.
            return config;
        } finally {
            lock.unlock();
        }
    }
    
    private static UserStatus readUserStatus()
    {
        Lock lock = rwLock.readLock();
        lock.lock();
        try {
            return userStatus;
        } finally {
            lock.unlock();
        }
    }
}
