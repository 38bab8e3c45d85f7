/*
 * Lets Dagger obtain Retrofit's Converter.Factory from NetworkModule. get asks its provider for an
 * ObjectMapper and passes it to the module's provideJacksonConverter, through a static helper that
 * throws a NullPointerException on a null result. The converter therefore uses whatever
 * ObjectMapper the provider returns, which in the component is the shared cached one.
 */
package com.norrenex.atoptv.di;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Converter;

public final class NetworkModule_ProvideJacksonConverterFactory implements Factory<Converter.Factory> {
  private final NetworkModule module;

  private final Provider<ObjectMapper> objectMapperProvider;

  public NetworkModule_ProvideJacksonConverterFactory(NetworkModule module,
      Provider<ObjectMapper> objectMapperProvider) {
    this.module = module;
    this.objectMapperProvider = objectMapperProvider;
  }

  @Override
  public Converter.Factory get() {
    return provideJacksonConverter(module, objectMapperProvider.get());
  }

  public static NetworkModule_ProvideJacksonConverterFactory create(NetworkModule module,
      Provider<ObjectMapper> objectMapperProvider) {
    return new NetworkModule_ProvideJacksonConverterFactory(module, objectMapperProvider);
  }

  public static Converter.Factory provideJacksonConverter(NetworkModule instance,
      ObjectMapper objectMapper) {
    return Preconditions.checkNotNull(
        instance.provideJacksonConverter(objectMapper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
