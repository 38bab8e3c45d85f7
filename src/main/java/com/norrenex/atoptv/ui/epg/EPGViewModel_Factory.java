/*
 * Produces an EPGViewModel from an EPGRepository, a PVRRepository and a ResourceProvider. Each is
 * resolved from its provider when get runs and passed straight to the view model's constructor.
 * create builds the factory from three providers, and newInstance skips the providers when the
 * caller already holds the three objects.
 */
package com.norrenex.atoptv.ui.epg;

import com.norrenex.atoptv.app.ResourceProvider;
import com.norrenex.atoptv.data.EPGRepository;
import com.norrenex.atoptv.data.PVRRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EPGViewModel_Factory implements Factory<EPGViewModel> {
  private final Provider<EPGRepository> epgRepositoryProvider;

  private final Provider<PVRRepository> pvrRepositoryProvider;

  private final Provider<ResourceProvider> resourceProviderProvider;

  public EPGViewModel_Factory(Provider<EPGRepository> epgRepositoryProvider,
      Provider<PVRRepository> pvrRepositoryProvider, Provider<ResourceProvider> resourceProviderProvider) {
    this.epgRepositoryProvider = epgRepositoryProvider;
    this.pvrRepositoryProvider = pvrRepositoryProvider;
    this.resourceProviderProvider = resourceProviderProvider;
  }

  @Override
  public EPGViewModel get() {
    // Providers are called left to right in the constructor's parameter order. The two repository
    // arguments cannot be swapped by mistake, because their types differ and the call would not
    // compile.
    return newInstance(epgRepositoryProvider.get(), pvrRepositoryProvider.get(), resourceProviderProvider.get());
  }

  public static EPGViewModel_Factory create(Provider<EPGRepository> epgRepositoryProvider,
      Provider<PVRRepository> pvrRepositoryProvider, Provider<ResourceProvider> resourceProviderProvider) {
    return new EPGViewModel_Factory(epgRepositoryProvider, pvrRepositoryProvider, resourceProviderProvider);
  }

  public static EPGViewModel newInstance(EPGRepository epgRepository,
      PVRRepository pvrRepository, ResourceProvider resourceProvider) {
    return new EPGViewModel(epgRepository, pvrRepository, resourceProvider);
  }
}
