/*
 * Lets Dagger obtain Retrofit through NetworkModule. The factory holds three providers, for the
 * converter factory, the base URL and the HTTP client. get resolves all three and passes them to
 * the module's provideRetrofit through a static helper, which throws a NullPointerException on a
 * null result. The factory caches nothing, so the component wraps it in DoubleCheck.
 */
package com.norrenex.atoptv.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<Converter.Factory> converterProvider;

  private final Provider<String> baseUrlProvider;

  private final Provider<OkHttpClient> clientProvider;

  public NetworkModule_ProvideRetrofitFactory(NetworkModule module,
      Provider<Converter.Factory> converterProvider, Provider<String> baseUrlProvider,
      Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.converterProvider = converterProvider;
    this.baseUrlProvider = baseUrlProvider;
    this.clientProvider = clientProvider;
  }

  /**
   * Each call resolves all three providers before calling the module. An uncached base URL
   * provider is therefore asked again every time get runs.
   */
  @Override
  public Retrofit get() {
    return provideRetrofit(
        module, converterProvider.get(), baseUrlProvider.get(), clientProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(NetworkModule module,
      Provider<Converter.Factory> converterProvider, Provider<String> baseUrlProvider,
      Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_ProvideRetrofitFactory(
        module, converterProvider, baseUrlProvider, clientProvider);
  }

  public static Retrofit provideRetrofit(NetworkModule instance, Converter.Factory converter,
      String baseUrl, OkHttpClient client) {
    return Preconditions.checkNotNull(
        instance.provideRetrofit(converter, baseUrl, client),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
