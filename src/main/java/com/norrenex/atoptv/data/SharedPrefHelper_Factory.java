/*
 * Dagger factory that builds SharedPrefHelper instances from a Context provider. get() and the
 * static newInstance both end in the constructor.
 */
package com.norrenex.atoptv.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds SharedPrefHelper from the application context; the component memoizes it.
 */
public final class SharedPrefHelper_Factory implements Factory<SharedPrefHelper> {
  private final Provider<Context> contextProvider;

  public SharedPrefHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPrefHelper get() {
    // The Context is pulled on every call, and each call returns a new helper; nothing here keeps
    // an earlier instance.
    return newInstance(contextProvider.get());
  }

  public static SharedPrefHelper_Factory create(Provider<Context> contextProvider) {
    return new SharedPrefHelper_Factory(contextProvider);
  }

  public static SharedPrefHelper newInstance(Context context) {
    return new SharedPrefHelper(context);
  }
}
