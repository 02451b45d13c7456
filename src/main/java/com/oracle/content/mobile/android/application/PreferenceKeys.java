package com.oracle.content.mobile.android.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holder for SharedPreferences configuration options and keys
 */
public final class PreferenceKeys
{
  /**
   * SharedPreferences name/file to place data that is tied to the current server session in
   */
  public static final String SHARED_PREFERENCES_NAME = "com.oracle.content.mobile.android";

  /**
   * @return SharedPreferences that are valid for the lifetime of a Session. Does not clear between restarts.
   */
  public static SharedPreferences getSessionPreferences(Context context)
  {
    // A file separate from the default preferences, so session data and flags such as the EULA are
    // stored apart.
    return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
  }
  public static SharedPreferences getDefaultPreferences(Context context)
  {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Missing means false, so a fresh install shows the tour. This class only ever sets the flag to
   * true.
   */
  public static final String KEY_PREF_PRODUCT_TOUR_DISPLAYED = "product_tour_displayed";
  public static boolean isProductTourDone(Context context)
  {
    return getDefaultPreferences(context).getBoolean(KEY_PREF_PRODUCT_TOUR_DISPLAYED, false);
  }

  public static void setProductTourDone(Context context)
  {
    // apply() updates memory at once and writes to disk asynchronously.
    getDefaultPreferences(context).edit().putBoolean(KEY_PREF_PRODUCT_TOUR_DISPLAYED, true).apply();
  }

  /**
   * Missing means false. This class offers no way to set it back to false.
   */
  public static final String KEY_PREF_EULA_ACCEPTED = "eula_accepted";
  public static boolean isEulaAccepted(Context context)
  {
    return getDefaultPreferences(context).getBoolean(KEY_PREF_EULA_ACCEPTED, false);
  }

  public static void setEulaAccepted(Context context)
  {
    getDefaultPreferences(context).edit().putBoolean(KEY_PREF_EULA_ACCEPTED, true).apply();
  }
}
