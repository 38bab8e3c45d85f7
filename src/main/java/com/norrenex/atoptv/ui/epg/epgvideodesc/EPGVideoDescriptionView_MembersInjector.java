/*
 * Sets the epgVideoDescriptionViewModel field on an EPGVideoDescriptionView. injectMembers takes
 * one view model from the stored provider and passes it to the static injector, which assigns it.
 * Code that already holds a view model can call the static method on its own.
 */
package com.norrenex.atoptv.ui.epg.epgvideodesc;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EPGVideoDescriptionView_MembersInjector implements MembersInjector<EPGVideoDescriptionView> {
  private final Provider<EPGVideoDescriptionViewModel> epgVideoDescriptionViewModelProvider;

  public EPGVideoDescriptionView_MembersInjector(
      Provider<EPGVideoDescriptionViewModel> epgVideoDescriptionViewModelProvider) {
    this.epgVideoDescriptionViewModelProvider = epgVideoDescriptionViewModelProvider;
  }

  public static MembersInjector<EPGVideoDescriptionView> create(
      Provider<EPGVideoDescriptionViewModel> epgVideoDescriptionViewModelProvider) {
    return new EPGVideoDescriptionView_MembersInjector(epgVideoDescriptionViewModelProvider);
  }

  @Override
  public void injectMembers(EPGVideoDescriptionView instance) {
    // The provider's get() runs once per injectMembers call. Injecting the same view twice
    // replaces the first view model with the second.
    injectEpgVideoDescriptionViewModel(instance, epgVideoDescriptionViewModelProvider.get());
  }

  public static void injectEpgVideoDescriptionViewModel(EPGVideoDescriptionView instance,
      EPGVideoDescriptionViewModel epgVideoDescriptionViewModel) {
    // Writing the field directly needs it to be visible to this package. Passing null here leaves
    // the field null.
    instance.epgVideoDescriptionViewModel = epgVideoDescriptionViewModel;
  }
}
