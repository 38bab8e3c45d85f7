/*
 * Dagger factory for AtopRepository. create stores the two providers, and each get() resolves both
 * of them at that moment and passes them to newInstance, which calls the constructor.
 */
package com.norrenex.atoptv.data;

import com.norrenex.atoptv.service.AtopApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds AtopRepository from the API and SharedPrefHelper providers, both resolved in get().
 */
public final class AtopRepository_Factory implements Factory<AtopRepository> {
  private final Provider<AtopApi> apiProvider;

  private final Provider<SharedPrefHelper> sharedPrefHelperProvider;

  public AtopRepository_Factory(Provider<AtopApi> apiProvider,
      Provider<SharedPrefHelper> sharedPrefHelperProvider) {
    this.apiProvider = apiProvider;
    this.sharedPrefHelperProvider = sharedPrefHelperProvider;
  }

  @Override
  public AtopRepository get() {
    // The API is resolved before the preferences helper, matching the constructor's parameter
    // order. Nothing here caches the result, so each get() returns a new repository.
    return newInstance(apiProvider.get(), sharedPrefHelperProvider.get());
  }

  public static AtopRepository_Factory create(Provider<AtopApi> apiProvider,
      Provider<SharedPrefHelper> sharedPrefHelperProvider) {
    return new AtopRepository_Factory(apiProvider, sharedPrefHelperProvider);
  }

  public static AtopRepository newInstance(AtopApi api, SharedPrefHelper sharedPrefHelper) {
    return new AtopRepository(api, sharedPrefHelper);
  }
}
