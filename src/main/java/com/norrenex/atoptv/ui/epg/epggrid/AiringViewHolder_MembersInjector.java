/*
 * Sets the epgGridViewModel field of an AiringViewHolder, taking the value from an
 * EPGGridViewModel provider when injectMembers is called; the static injectEpgGridViewModel does
 * the same assignment with a caller-supplied instance. Whether holders share one view model
 * depends on how the provider is scoped, which this class does not decide.
 */
package com.norrenex.atoptv.ui.epg.epggrid;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AiringViewHolder_MembersInjector implements MembersInjector<AiringViewHolder> {
  private final Provider<EPGGridViewModel> epgGridViewModelProvider;

  public AiringViewHolder_MembersInjector(Provider<EPGGridViewModel> epgGridViewModelProvider) {
    this.epgGridViewModelProvider = epgGridViewModelProvider;
  }

  public static MembersInjector<AiringViewHolder> create(
      Provider<EPGGridViewModel> epgGridViewModelProvider) {
    return new AiringViewHolder_MembersInjector(epgGridViewModelProvider);
  }

  @Override
  public void injectMembers(AiringViewHolder instance) {
    injectEpgGridViewModel(instance, epgGridViewModelProvider.get());
  }

  public static void injectEpgGridViewModel(AiringViewHolder instance,
      EPGGridViewModel epgGridViewModel) {
    instance.epgGridViewModel = epgGridViewModel;
  }
}
