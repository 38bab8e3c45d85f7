/*
 * Lets Dagger obtain the API object through NetworkModule. get takes a Retrofit from its provider
 * and passes it, with the module, to the static provideAtopApi, which throws a
 * NullPointerException with the given message if the module returns null. The factory caches
 * nothing itself; the component wraps it in DoubleCheck.
 */
package com.norrenex.atoptv.di;

import com.norrenex.atoptv.service.AtopApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAtopApiFactory implements Factory<AtopApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideAtopApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AtopApi get() {
    return provideAtopApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideAtopApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAtopApiFactory(module, retrofitProvider);
  }

  public static AtopApi provideAtopApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideAtopApi(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
