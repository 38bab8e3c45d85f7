/*
 * Assigns an EPGAiringDescViewModel to the epgAiringDescViewModel field of an
 * EPGAiringDescriptionView. injectMembers draws the value from the stored provider, and the static
 * injectEpgAiringDescViewModel lets a caller set an instance it already has.
 */
package com.norrenex.atoptv.ui.epg.epgchanneldesc;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EPGAiringDescriptionView_MembersInjector implements MembersInjector<EPGAiringDescriptionView> {
  private final Provider<EPGAiringDescViewModel> epgAiringDescViewModelProvider;

  public EPGAiringDescriptionView_MembersInjector(
      Provider<EPGAiringDescViewModel> epgAiringDescViewModelProvider) {
    this.epgAiringDescViewModelProvider = epgAiringDescViewModelProvider;
  }

  public static MembersInjector<EPGAiringDescriptionView> create(
      Provider<EPGAiringDescViewModel> epgAiringDescViewModelProvider) {
    return new EPGAiringDescriptionView_MembersInjector(epgAiringDescViewModelProvider);
  }

  @Override
  public void injectMembers(EPGAiringDescriptionView instance) {
    injectEpgAiringDescViewModel(instance, epgAiringDescViewModelProvider.get());
  }

  public static void injectEpgAiringDescViewModel(EPGAiringDescriptionView instance,
      EPGAiringDescViewModel epgAiringDescViewModel) {
    // No null check is made, so a provider that returns null leaves the field null.
    instance.epgAiringDescViewModel = epgAiringDescViewModel;
  }
}
