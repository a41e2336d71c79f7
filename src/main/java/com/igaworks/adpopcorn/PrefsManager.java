/*
 * Wraps Android SharedPreferences so that callers read or write one typed value by file name and
 * key, through a single lazily made instance. Each call looks up the private preferences file anew
 * from the given Context, so the instance holds no other state. Writes use apply, which updates
 * the in-memory values at once and saves to disk in the background. A read right after a put
 * therefore already sees the new value.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by file name and key.
 */
public class PrefsManager
{
  private static PrefsManager instance;

  /**
   * Synchronized so that two threads calling at first use cannot each create an instance.
   */
  public static synchronized PrefsManager getInstance() {
    if (instance == null)
      instance = new PrefsManager();
    return instance;
  }

  private SharedPreferences prefs(Context context, String file) {
    return context.getSharedPreferences(file, Context.MODE_PRIVATE);
  }

  public String getString(Context context, String file, String key, String defValue) {
    return prefs(context, file).getString(key, defValue);
  }

  public void putString(Context context, String file, String key, String value) {
    prefs(context, file).edit().putString(key, value).apply();
  }

  public boolean getBoolean(Context context, String file, String key, boolean defValue) {
    return prefs(context, file).getBoolean(key, defValue);
  }

  public void putBoolean(Context context, String file, String key, boolean value) {
    prefs(context, file).edit().putBoolean(key, value).apply();
  }

  public int getInt(Context context, String file, String key, int defValue) {
    return prefs(context, file).getInt(key, defValue);
  }

  public void putInt(Context context, String file, String key, int value) {
    prefs(context, file).edit().putInt(key, value).apply();
  }

  public long getLong(Context context, String file, String key, long defValue) {
    return prefs(context, file).getLong(key, defValue);
  }

  public void putLong(Context context, String file, String key, long value) {
    prefs(context, file).edit().putLong(key, value).apply();
  }
}
