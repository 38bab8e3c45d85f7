/*
 * Fills the epgPlayerViewModel field of an EPGPlayerView that already exists. injectMembers asks
 * the held provider for a view model and hands it to the static injector, which writes the field
 * directly.
 */
package com.norrenex.atoptv.ui.epg.epgplayer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EPGPlayerView_MembersInjector implements MembersInjector<EPGPlayerView> {
  private final Provider<EPGPlayerViewModel> epgPlayerViewModelProvider;

  public EPGPlayerView_MembersInjector(Provider<EPGPlayerViewModel> epgPlayerViewModelProvider) {
    this.epgPlayerViewModelProvider = epgPlayerViewModelProvider;
  }

  public static MembersInjector<EPGPlayerView> create(
      Provider<EPGPlayerViewModel> epgPlayerViewModelProvider) {
    return new EPGPlayerView_MembersInjector(epgPlayerViewModelProvider);
  }

  @Override
  public void injectMembers(EPGPlayerView instance) {
    // The provider is read once per injectMembers call, so each injected view gets the result of
    // its own call.
    injectEpgPlayerViewModel(instance, epgPlayerViewModelProvider.get());
  }

  public static void injectEpgPlayerViewModel(EPGPlayerView instance,
      EPGPlayerViewModel epgPlayerViewModel) {
    // The assignment overwrites any value already in the field, and it needs the field to be
    // reachable from this package.
    instance.epgPlayerViewModel = epgPlayerViewModel;
  }
}
