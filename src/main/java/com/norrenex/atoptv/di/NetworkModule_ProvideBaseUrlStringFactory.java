/*
 * Exposes NetworkModule.provideBaseUrlString as a Dagger Factory of String, holding the module
 * given to create. get() delegates to the static method, which applies the null check.
 */
package com.norrenex.atoptv.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Adapts NetworkModule.provideBaseUrlString to a Provider; unscoped, so each get() asks the module.
 */
public final class NetworkModule_ProvideBaseUrlStringFactory implements Factory<String> {
  private final NetworkModule module;

  public NetworkModule_ProvideBaseUrlStringFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideBaseUrlString(module);
  }

  public static NetworkModule_ProvideBaseUrlStringFactory create(NetworkModule module) {
    return new NetworkModule_ProvideBaseUrlStringFactory(module);
  }

  public static String provideBaseUrlString(NetworkModule instance) {
    // A null base URL from the module throws NullPointerException here, with the quoted message,
    // instead of being handed to whoever asked for the string.
    return Preconditions.checkNotNull(
        instance.provideBaseUrlString(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
