/*
 * Creates SignUpViewModel instances for Dagger from three providers: an AtopRepository, an
 * EPGRepository and a ResourceProvider. get asks each provider for a value in constructor order
 * and passes them to newInstance, which calls the constructor. Each get call builds a new view
 * model, and create is only a static wrapper around the constructor.
 */
package com.norrenex.atoptv.ui.signup;

import com.norrenex.atoptv.app.ResourceProvider;
import com.norrenex.atoptv.data.AtopRepository;
import com.norrenex.atoptv.data.EPGRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SignUpViewModel_Factory implements Factory<SignUpViewModel> {
  private final Provider<AtopRepository> atopRepositoryProvider;

  private final Provider<EPGRepository> epgRepositoryProvider;

  private final Provider<ResourceProvider> resourceProviderProvider;

  public SignUpViewModel_Factory(Provider<AtopRepository> atopRepositoryProvider,
      Provider<EPGRepository> epgRepositoryProvider, Provider<ResourceProvider> resourceProviderProvider) {
    this.atopRepositoryProvider = atopRepositoryProvider;
    this.epgRepositoryProvider = epgRepositoryProvider;
    this.resourceProviderProvider = resourceProviderProvider;
  }

  @Override
  public SignUpViewModel get() {
    // Argument order must match the SignUpViewModel constructor: atop repository, EPG repository,
    // resource provider.
    return newInstance(atopRepositoryProvider.get(), epgRepositoryProvider.get(), resourceProviderProvider.get());
  }

  public static SignUpViewModel_Factory create(
      Provider<AtopRepository> atopRepositoryProvider, Provider<EPGRepository> epgRepositoryProvider,
      Provider<ResourceProvider> resourceProviderProvider) {
    return new SignUpViewModel_Factory(atopRepositoryProvider, epgRepositoryProvider, resourceProviderProvider);
  }

  public static SignUpViewModel newInstance(AtopRepository atopRepository,
      EPGRepository epgRepository, ResourceProvider resourceProvider) {
    // Lets callers that already hold all three dependencies build the view model without
    // providers.
    return new SignUpViewModel(atopRepository, epgRepository, resourceProvider);
  }
}
