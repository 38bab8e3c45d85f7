// Stand-in for the Crashlytics crash reporter, which is not served here: it logs what it is given.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
  private static final String TAG = "Crashlytics";

  private Crashlytics() {}

  public static void logException(Throwable throwable) {
    Log.e(TAG, "exception", throwable);
  }

  public static void setUserIdentifier(String identifier) {
    Log.i(TAG, "user id: " + identifier);
  }

  public static void setUserName(String name) {
    Log.i(TAG, "user name: " + name);
  }

  public static void setUserEmail(String email) {
    Log.i(TAG, "user email: " + email);
  }

  public static void setString(String key, String value) {
    Log.i(TAG, key + ": " + value);
  }

  public static void setBool(String key, boolean value) {
    Log.i(TAG, key + ": " + value);
  }
}
