/*
 * Supplies EPGVideoDescriptionViewModel objects, each built with one EPGRepository. get() resolves
 * the repository through the stored provider every time. newInstance takes a repository directly
 * when no provider is involved.
 */
package com.norrenex.atoptv.ui.epg.epgvideodesc;

import com.norrenex.atoptv.data.EPGRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EPGVideoDescriptionViewModel_Factory implements Factory<EPGVideoDescriptionViewModel> {
  private final Provider<EPGRepository> epgRepositoryProvider;

  public EPGVideoDescriptionViewModel_Factory(Provider<EPGRepository> epgRepositoryProvider) {
    this.epgRepositoryProvider = epgRepositoryProvider;
  }

  @Override
  public EPGVideoDescriptionViewModel get() {
    // No view model is cached here, so two get() calls give two separate view models.
    return new EPGVideoDescriptionViewModel(epgRepositoryProvider.get());
  }

  public static EPGVideoDescriptionViewModel_Factory create(
      Provider<EPGRepository> epgRepositoryProvider) {
    // Does the same as the constructor and keeps the same single provider.
    return new EPGVideoDescriptionViewModel_Factory(epgRepositoryProvider);
  }

  public static EPGVideoDescriptionViewModel newInstance(EPGRepository epgRepository) {
    return new EPGVideoDescriptionViewModel(epgRepository);
  }
}
