/*
 * Dagger factory for EPGRepository that holds an AtopApi provider and a SharedPrefHelper provider.
 * get() resolves both and delegates to newInstance, the bare constructor call.
 */
package com.norrenex.atoptv.data;

import com.norrenex.atoptv.service.AtopApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds EPGRepository from the API and SharedPrefHelper providers, both resolved in get().
 */
public final class EPGRepository_Factory implements Factory<EPGRepository> {
  private final Provider<AtopApi> apiProvider;

  private final Provider<SharedPrefHelper> sharedPrefHelperProvider;

  public EPGRepository_Factory(Provider<AtopApi> apiProvider,
      Provider<SharedPrefHelper> sharedPrefHelperProvider) {
    this.apiProvider = apiProvider;
    this.sharedPrefHelperProvider = sharedPrefHelperProvider;
  }

  @Override
  public EPGRepository get() {
    // Both dependencies are fetched anew on every call, and each call builds a separate
    // EPGRepository; any sharing has to come from whatever wraps this factory.
    return newInstance(apiProvider.get(), sharedPrefHelperProvider.get());
  }

  public static EPGRepository_Factory create(Provider<AtopApi> apiProvider,
      Provider<SharedPrefHelper> sharedPrefHelperProvider) {
    return new EPGRepository_Factory(apiProvider, sharedPrefHelperProvider);
  }

  public static EPGRepository newInstance(AtopApi api, SharedPrefHelper sharedPrefHelper) {
    return new EPGRepository(api, sharedPrefHelper);
  }
}
