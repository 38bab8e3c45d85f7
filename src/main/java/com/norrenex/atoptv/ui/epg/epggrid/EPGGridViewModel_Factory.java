/*
 * Makes an EPGGridViewModel by passing an EPGRepository, fetched from the provider on each get
 * call, to the view model's constructor. This is the same view model type that the
 * AiringViewHolder and ChannelViewHolder injectors assign to their holders.
 */
package com.norrenex.atoptv.ui.epg.epggrid;

import com.norrenex.atoptv.data.EPGRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EPGGridViewModel_Factory implements Factory<EPGGridViewModel> {
  private final Provider<EPGRepository> epgRepositoryProvider;

  public EPGGridViewModel_Factory(Provider<EPGRepository> epgRepositoryProvider) {
    this.epgRepositoryProvider = epgRepositoryProvider;
  }

  @Override
  public EPGGridViewModel get() {
    return newInstance(epgRepositoryProvider.get());
  }

  public static EPGGridViewModel_Factory create(Provider<EPGRepository> epgRepositoryProvider) {
    return new EPGGridViewModel_Factory(epgRepositoryProvider);
  }

  public static EPGGridViewModel newInstance(EPGRepository epgRepository) {
    return new EPGGridViewModel(epgRepository);
  }
}
