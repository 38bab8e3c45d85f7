/*
 * Creates MainViewModel objects from an AtopRepository and an EPGRepository. get() resolves both
 * stored providers on each call and passes the results to the constructor. newInstance accepts the
 * two repositories ready-made.
 */
package com.norrenex.atoptv.ui.main;

import com.norrenex.atoptv.data.AtopRepository;
import com.norrenex.atoptv.data.EPGRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  /**
   * Both providers are held for the factory's lifetime and read again on every get().
   */
  private final Provider<AtopRepository> atopRepositoryProvider;

  private final Provider<EPGRepository> epgRepositoryProvider;

  public MainViewModel_Factory(Provider<AtopRepository> atopRepositoryProvider,
      Provider<EPGRepository> epgRepositoryProvider) {
    this.atopRepositoryProvider = atopRepositoryProvider;
    this.epgRepositoryProvider = epgRepositoryProvider;
  }

  @Override
  public MainViewModel get() {
    // The Atop repository is resolved before the EPG repository, matching the constructor's
    // parameter order. Each call returns a new view model.
    return new MainViewModel(atopRepositoryProvider.get(), epgRepositoryProvider.get());
  }

  public static MainViewModel_Factory create(Provider<AtopRepository> atopRepositoryProvider,
      Provider<EPGRepository> epgRepositoryProvider) {
    return new MainViewModel_Factory(atopRepositoryProvider, epgRepositoryProvider);
  }

  public static MainViewModel newInstance(AtopRepository atopRepository,
      EPGRepository epgRepository) {
    // Equivalent to get(), but the caller supplies both repositories, so no provider is touched.
    return new MainViewModel(atopRepository, epgRepository);
  }
}
