/*
 * Builds EPGPlayerViewModel objects around an EPGRepository, either by asking the held provider
 * for the repository on each get() call or, through newInstance, from a repository the caller
 * already has.
 */
package com.norrenex.atoptv.ui.epg.epgplayer;

import com.norrenex.atoptv.data.EPGRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EPGPlayerViewModel_Factory implements Factory<EPGPlayerViewModel> {
  private final Provider<EPGRepository> epgRepositoryProvider;

  public EPGPlayerViewModel_Factory(Provider<EPGRepository> epgRepositoryProvider) {
    this.epgRepositoryProvider = epgRepositoryProvider;
  }

  @Override
  public EPGPlayerViewModel get() {
    // Each call constructs a new view model and uses whatever repository the provider returns at
    // that moment.
    return new EPGPlayerViewModel(epgRepositoryProvider.get());
  }

  public static EPGPlayerViewModel_Factory create(Provider<EPGRepository> epgRepositoryProvider) {
    return new EPGPlayerViewModel_Factory(epgRepositoryProvider);
  }

  public static EPGPlayerViewModel newInstance(EPGRepository epgRepository) {
    return new EPGPlayerViewModel(epgRepository);
  }
}
