// Stand-in for Firebase Analytics, which is not served here: it logs what it is given.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {
  private static final String TAG = "FirebaseAnalytics";
  private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

  private FirebaseAnalytics() {}

  public static FirebaseAnalytics getInstance(Context context) {
    return INSTANCE;
  }

  public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    // Only the screen name is logged and the activity and class override are dropped, where
    // Firebase records them as the current screen.
    Log.i(TAG, "screen: " + screenName);
  }

  public void setUserId(String id) {
    Log.i(TAG, "user id: " + id);
  }

  public void setUserProperty(String name, String value) {
    Log.i(TAG, name + ": " + value);
  }
}
