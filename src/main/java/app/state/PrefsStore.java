/*
 * Reads and writes app settings in the default SharedPreferences, and keeps a process-wide copy of
 * the login username, password and hash flag in static fields. The static copy wins over stored
 * values: getCredentials() uses a cached field when set and falls back to preferences only for
 * null ones, caching what it finds. saveCredentials() always updates the static copy but persists
 * it only with remember-me set, so unremembered credentials last for the life of the process. A
 * static read-write lock covers the credential fields and the login token.
 */
package app.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import cc.vpn.SortMode;
import cc.vpn.domain.UserCredentials;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PrefsStore
{
    /**
     * Held only by the credential and token methods; the other setters write preferences without
     * it.
     */
    private static ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private static String username;
    private static String password;
    /**
     * Boxed so null can mean not yet known, which makes getCredentials() read the stored flag.
     */
    private static Boolean passwordHash;

    public static UserCredentials saveCredentials(Context ctx, String username, String password, boolean byHash, boolean rememberMe)
    {
        Lock lock = rwLock.writeLock();
        try {
        	lock.lock();
            PrefsStore.username  	 = username;
            PrefsStore.password 	 = password;
            PrefsStore.passwordHash  = byHash;
            
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	        Editor editor 			= prefs.edit();
	        // With remember-me off the stored login is removed, but the static fields keep the new
	        // values, so hasCredentials() stays true until they change. UserRegistry.logout passes
	        // nulls with remember-me off, which clears both, and the next getCredentials() returns
	        // null.
	        if (rememberMe) {
	            editor.putString("login_username", username);
	            editor.putString("login_password", password);
	            editor.putBoolean("login_hash", byHash);
	        } else {
	            editor.remove("login_username");
	            editor.remove("login_password");
	            editor.remove("login_hash");
	        }

	        // These two flags are written in either branch, so login_flag is set on every save.
	        editor.putBoolean("login_remember_me", rememberMe);
	        editor.putBoolean("login_flag", true);
	        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
	        editor.apply();
        } finally {
            lock.unlock();
        }
        
        return null;
    }
    
    public static boolean hasCredentials(Context context)
    {
        return getCredentials(context) != null;
    }
    
    public static void setWizardStatus(Context context, int status)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putInt("global_wizard_status", status);
        editor.apply();
    }
    
    public static void setSortMode(Context context, SortMode sortmode)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        // DEFAULT is stored as an absent key, so getSortMode() reads its empty-string fallback for
        // it.
        if(sortmode == SortMode.DEFAULT) {
            editor.remove("global_sort_mode");
        } else {
            editor.putString("global_sort_mode", sortmode.toString());
        }
        editor.apply();
    }
    
    public static void setLoginToken(Context context, String token)
    {
        Lock lock = rwLock.writeLock();
        try {
            lock.lock();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            // A null token removes the key, after which getLoginToken() returns null.
            if(token != null) {
                editor.putString("login_token", token);
            } else {
                editor.remove("login_token");
            }
            editor.apply();
        } finally {
            lock.unlock();
        }
    }

    public static void setNoLocationServicesAlert(Context context, boolean hint)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        // Only false is ever stored; true removes the key, and isNoLocationServicesAlert() reads
        // an absent key as true.
        if(hint) {
            editor.remove("global_no_location_services_alert");
        } else {
            editor.putBoolean("global_no_location_services_alert", false);
        }
        editor.apply();
    }

    /**
     * Reconciles the stored login with the remember-me flag: when it is off the stored login is
     * removed; when on and both static fields are set, only username and password are written
     * back.
     */
    public static void restoreCredentials(SharedPreferences prefs)
    {
        boolean rememberMe = prefs.getBoolean("login_remember_me", false);
        
        Editor editor = prefs.edit();
        if (!rememberMe) {
            editor.remove("login_username");
            editor.remove("login_password");
            editor.remove("login_hash");
        } else if (username != null && password != null) {
            editor.putString("login_username", username);
            editor.putString("login_password", password);
        }
        editor.apply();
    }
    
    public static UserCredentials getCredentials(Context context)
    {
        String username;
        String password;
        Boolean passwordHash;
        Lock lock;
        boolean update = false;

        lock = rwLock.readLock();
        try {
        	lock.lock();
            username 	 = PrefsStore.username;
            password 	 = PrefsStore.password;
            passwordHash = PrefsStore.passwordHash;
        } finally {
            lock.unlock();
        }

        // Fill missing values from the stored preferences and cache them afterwards
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each null field is filled from its own key, so a cached username can be paired with a
        // stored password.
        if(username == null) {
            username = prefs.getString("login_username", null);
            update = true;
        }
        
        if (password == null) {
            password = prefs.getString("login_password", null);
            update = true;
        }
        
        if (passwordHash == null) {
        	// A missing stored flag reads as false.
        	passwordHash = prefs.getBoolean("login_hash", false);
        	update = true;
        }
        
        // Returning here skips caching, so a later call reads preferences again; passwordHash can
        // no longer be null at this point.
        if (username == null 
        ||  password == null)
        	return null;
        
        // Written back under the write lock so later calls are served from the static fields
        // without touching preferences.
        if (update) {
            lock = rwLock.writeLock();
            try {
            	lock.lock();
                PrefsStore.username  	= username;
                PrefsStore.password 	= password;
                PrefsStore.passwordHash = passwordHash;
            } finally {
                lock.unlock();
            }
        }
        
        return new UserCredentials(username, password, passwordHash);
    }
    
    public static boolean isNoLocationServicesAlert(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("global_no_location_services_alert", true);
    }
    
    public static void setTrialEmail(Context context, String email)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putString("trial_email", email);
        editor.apply();
    }
    
    public static boolean isAutoStart(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("global_auto_start", false);
    }
    
    public static SortMode getSortMode(Context context)
    {
        return SortMode.fromString(PreferenceManager.getDefaultSharedPreferences(context).getString("global_sort_mode", ""));
    }

    public static void setTrialMobile(Context context, String s)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putString("trial_mobile", s);
        editor.apply();
    }
    
    public static String getVpnProtocol(Context context)
    {
        // Returns TCP when no protocol has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("vpn_protocol", "TCP");
    }

    public static String getDefaultAction(Context context)
    {
        // Returns ask when no default action has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("default_action", "ask");
    }

    public static String getLoginToken(Context context)
    {
        Lock lock = rwLock.readLock();
        try {
            lock.lock();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getString("login_token", null);
        } finally {
            lock.unlock();
        }
    }
}
