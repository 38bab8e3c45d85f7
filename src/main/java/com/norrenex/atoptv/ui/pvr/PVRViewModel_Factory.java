/*
 * Produces PVRViewModel objects, which need an EPGRepository, a PVRRepository and a
 * ResourceProvider. The factory holds one provider per dependency. get() resolves all three on
 * every call and passes them to the constructor. newInstance builds the view model from values the
 * caller already has, without using any provider.
 */
package com.norrenex.atoptv.ui.pvr;

import com.norrenex.atoptv.app.ResourceProvider;
import com.norrenex.atoptv.data.EPGRepository;
import com.norrenex.atoptv.data.PVRRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PVRViewModel_Factory implements Factory<PVRViewModel> {
  /**
   * Keeping providers rather than resolved values means each get() call fetches its dependencies
   * again.
   */
  private final Provider<EPGRepository> epgRepositoryProvider;

  private final Provider<PVRRepository> pvrRepositoryProvider;

  private final Provider<ResourceProvider> resourceProviderProvider;

  public PVRViewModel_Factory(Provider<EPGRepository> epgRepositoryProvider,
      Provider<PVRRepository> pvrRepositoryProvider,
      Provider<ResourceProvider> resourceProviderProvider) {
    this.epgRepositoryProvider = epgRepositoryProvider;
    this.pvrRepositoryProvider = pvrRepositoryProvider;
    this.resourceProviderProvider = resourceProviderProvider;
  }

  @Override
  public PVRViewModel get() {
    // The providers are read in constructor order: EPG repository, PVR repository, then resource
    // provider. Each call yields a new view model.
    return new PVRViewModel(epgRepositoryProvider.get(), pvrRepositoryProvider.get(), resourceProviderProvider.get());
  }

  public static PVRViewModel_Factory create(Provider<EPGRepository> epgRepositoryProvider,
      Provider<PVRRepository> pvrRepositoryProvider,
      Provider<ResourceProvider> resourceProviderProvider) {
    // Takes the providers in the same order the constructor stores them.
    return new PVRViewModel_Factory(epgRepositoryProvider, pvrRepositoryProvider, resourceProviderProvider);
  }

  public static PVRViewModel newInstance(EPGRepository epgRepository,
      PVRRepository pvrRepository, ResourceProvider resourceProvider) {
    // The parameter order matches PVRViewModel's constructor. Swapping the two repository
    // arguments would not compile, because their types differ.
    return new PVRViewModel(epgRepository, pvrRepository, resourceProvider);
  }
}
