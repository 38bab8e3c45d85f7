/*
 * Lets Dagger obtain the OkHttpClient through NetworkModule. get fetches a Context from its
 * provider and passes it to the module's provideHttpClient. The static helper throws a
 * NullPointerException if the module returns null. Any caching comes from the DoubleCheck wrapper
 * the component applies.
 */
package com.norrenex.atoptv.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideHttpClientFactory(NetworkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideHttpClient(module, contextProvider.get());
  }

  public static NetworkModule_ProvideHttpClientFactory create(NetworkModule module,
      Provider<Context> contextProvider) {
    return new NetworkModule_ProvideHttpClientFactory(module, contextProvider);
  }

  public static OkHttpClient provideHttpClient(NetworkModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideHttpClient(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
