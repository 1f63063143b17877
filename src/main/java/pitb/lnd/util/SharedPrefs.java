/*
 * Static wrapper over one private SharedPreferences file, opened on first use with whatever
 * Context is passed and then cached. Writers remove the key, put the new value and commit.
 * Failures are logged rather than thrown.
 */
package pitb.lnd.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    private static final String LOG_TAG = SharedPrefs.class.getSimpleName();

    /**
     * Shared by every method; only initPrefs assigns it, so the first Context passed decides which
     * object is cached.
     */
    private static SharedPreferences prefs;
	
	private static void initPrefs(Context context) {
		try {
			prefs = context.getSharedPreferences("LNDOfficial", Context.MODE_PRIVATE);
		} catch (Exception e) {
            DebugHelper.logException(LOG_TAG, e);
		}
	}
	
	public static void putString(Context context, String val, String key) {
		try {
			if (prefs == null) {
				initPrefs(context);
			}
			
			if (prefs == null) {
				return;
			}
			
			SharedPreferences.Editor prefsEditor = prefs.edit();
			try {
				prefsEditor.remove(key);
			} catch (Exception e) {
                DebugHelper.logException(LOG_TAG, e);
			}
			
			prefsEditor.putString(key, val);
			// commit writes to disk before returning, so the value is stored once this call ends.
			prefsEditor.commit();
		} catch (Exception e) {
            DebugHelper.logException(LOG_TAG, e);
		}
	}
	
	public static String getString(Context context, String key) {
		try {
			if (prefs == null) {
				initPrefs(context);
			}
			
			// A missing key returns "". null comes back only when an exception is caught, such as
			// when prefs could not be opened.
			return prefs.getString(key, "");
		} catch (Exception e) {
            DebugHelper.logException(LOG_TAG, e);
		}
		
		return null;
	}
	
	public static void putBoolean(Context context, boolean val, String key) {
		try {
			if (prefs == null) {
				initPrefs(context);
			}
			
			if (prefs == null) {
				return;
			}
			
			SharedPreferences.Editor prefsEditor = prefs.edit();
			try {
				prefsEditor.remove(key);
			} catch (Exception e) {
                DebugHelper.logException(LOG_TAG, e);
			}
			
			prefsEditor.putBoolean(key, val);
			prefsEditor.commit();
		} catch (Exception e) {
            DebugHelper.logException(LOG_TAG, e);
		}
	}
	
	public static boolean getBoolean(Context context, String key) {
		try {
			if (prefs == null) {
				initPrefs(context);
			}
			
			// Unlike getString, a failed open returns the default directly instead of throwing and
			// being caught.
			if (prefs == null) {
				return false;
			}
			
			// A missing key reads as false.
			return prefs.getBoolean(key, false);
		} catch (Exception e) {
            DebugHelper.logException(LOG_TAG, e);
		}
		
		return false;
	}
}
