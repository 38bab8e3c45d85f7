/*
 * Sets the pvrGridViewModel field of an EpisodeAdapter.EpisodeHolder for Dagger. injectMembers
 * takes one value from the stored provider and passes it to the static setter. That setter can
 * also be called directly with a view model that already exists.
 */
package com.norrenex.atoptv.ui.pvr.pvrgrid;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EpisodeAdapter_EpisodeHolder_MembersInjector implements MembersInjector<EpisodeAdapter.EpisodeHolder> {
  private final Provider<PVRGridViewModel> pvrGridViewModelProvider;

  public EpisodeAdapter_EpisodeHolder_MembersInjector(
      Provider<PVRGridViewModel> pvrGridViewModelProvider) {
    this.pvrGridViewModelProvider = pvrGridViewModelProvider;
  }

  public static MembersInjector<EpisodeAdapter.EpisodeHolder> create(
      Provider<PVRGridViewModel> pvrGridViewModelProvider) {
    return new EpisodeAdapter_EpisodeHolder_MembersInjector(pvrGridViewModelProvider);
  }

  @Override
  public void injectMembers(EpisodeAdapter.EpisodeHolder instance) {
    // The provider is asked once per holder. Whether holders share one view model depends on how
    // that binding is scoped.
    injectPvrGridViewModel(instance, pvrGridViewModelProvider.get());
  }

  public static void injectPvrGridViewModel(EpisodeAdapter.EpisodeHolder instance,
      PVRGridViewModel pvrGridViewModel) {
    instance.pvrGridViewModel = pvrGridViewModel;
  }
}
