/*
 * Constructs an EPGAiringDescViewModel from a single EPGRepository, which get pulls from the
 * provider on every call before invoking the constructor through newInstance. The static create
 * and newInstance methods let a caller build the factory, or the view model itself, without going
 * through get.
 */
package com.norrenex.atoptv.ui.epg.epgchanneldesc;

import com.norrenex.atoptv.data.EPGRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EPGAiringDescViewModel_Factory implements Factory<EPGAiringDescViewModel> {
  private final Provider<EPGRepository> epgRepositoryProvider;

  public EPGAiringDescViewModel_Factory(Provider<EPGRepository> epgRepositoryProvider) {
    this.epgRepositoryProvider = epgRepositoryProvider;
  }

  @Override
  public EPGAiringDescViewModel get() {
    return newInstance(epgRepositoryProvider.get());
  }

  public static EPGAiringDescViewModel_Factory create(
      Provider<EPGRepository> epgRepositoryProvider) {
    return new EPGAiringDescViewModel_Factory(epgRepositoryProvider);
  }

  public static EPGAiringDescViewModel newInstance(EPGRepository epgRepository) {
    return new EPGAiringDescViewModel(epgRepository);
  }
}
