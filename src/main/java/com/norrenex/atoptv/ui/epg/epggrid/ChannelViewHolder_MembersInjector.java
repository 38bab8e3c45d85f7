/*
 * Gives a ChannelViewHolder its EPGGridViewModel by writing the epgGridViewModel field directly.
 * injectMembers asks the provider for a value on every call, so injecting the same holder twice
 * may replace the field with another instance if the provider is unscoped; injectEpgGridViewModel
 * assigns an instance the caller supplies.
 */
package com.norrenex.atoptv.ui.epg.epggrid;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelViewHolder_MembersInjector implements MembersInjector<ChannelViewHolder> {
  private final Provider<EPGGridViewModel> epgGridViewModelProvider;

  public ChannelViewHolder_MembersInjector(Provider<EPGGridViewModel> epgGridViewModelProvider) {
    this.epgGridViewModelProvider = epgGridViewModelProvider;
  }

  public static MembersInjector<ChannelViewHolder> create(
      Provider<EPGGridViewModel> epgGridViewModelProvider) {
    return new ChannelViewHolder_MembersInjector(epgGridViewModelProvider);
  }

  @Override
  public void injectMembers(ChannelViewHolder instance) {
    injectEpgGridViewModel(instance, epgGridViewModelProvider.get());
  }

  public static void injectEpgGridViewModel(ChannelViewHolder instance,
      EPGGridViewModel epgGridViewModel) {
    instance.epgGridViewModel = epgGridViewModel;
  }
}
