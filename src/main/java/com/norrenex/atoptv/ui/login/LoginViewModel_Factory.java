/*
 * Produces LoginViewModel objects, which need three dependencies: an AtopRepository, an
 * EPGRepository and a ResourceProvider. The factory keeps a provider for each. get() resolves all
 * three and passes them to the constructor. newInstance skips the providers and takes the three
 * values directly.
 */
package com.norrenex.atoptv.ui.login;

import com.norrenex.atoptv.app.ResourceProvider;
import com.norrenex.atoptv.data.AtopRepository;
import com.norrenex.atoptv.data.EPGRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  /**
   * The factory stores providers rather than resolved values, so every get() call resolves each
   * dependency again.
   */
  private final Provider<AtopRepository> atopRepositoryProvider;

  private final Provider<EPGRepository> epgRepositoryProvider;

  private final Provider<ResourceProvider> resourceProviderProvider;

  public LoginViewModel_Factory(Provider<AtopRepository> atopRepositoryProvider,
      Provider<EPGRepository> epgRepositoryProvider,
      Provider<ResourceProvider> resourceProviderProvider) {
    this.atopRepositoryProvider = atopRepositoryProvider;
    this.epgRepositoryProvider = epgRepositoryProvider;
    this.resourceProviderProvider = resourceProviderProvider;
  }

  @Override
  public LoginViewModel get() {
    // The providers are read left to right in the constructor's argument order: Atop repository,
    // then EPG repository, then resource provider. A new view model is built on each call.
    return new LoginViewModel(atopRepositoryProvider.get(), epgRepositoryProvider.get(), resourceProviderProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<AtopRepository> atopRepositoryProvider,
      Provider<EPGRepository> epgRepositoryProvider,
      Provider<ResourceProvider> resourceProviderProvider) {
    // Takes the three providers in the same order the constructor stores them.
    return new LoginViewModel_Factory(atopRepositoryProvider, epgRepositoryProvider, resourceProviderProvider);
  }

  public static LoginViewModel newInstance(AtopRepository atopRepository,
      EPGRepository epgRepository, ResourceProvider resourceProvider) {
    // The arguments must stay in the order LoginViewModel's constructor declares, because two of
    // them are different repository types.
    return new LoginViewModel(atopRepository, epgRepository, resourceProvider);
  }
}
