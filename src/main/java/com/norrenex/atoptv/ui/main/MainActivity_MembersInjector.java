/*
 * Fills MainActivity's injected field. Each injectMembers call asks the provider for a
 * MainViewModel and hands it to the static injectMainViewModel.
 */
package com.norrenex.atoptv.ui.main;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns mainViewModel on an existing MainActivity.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<MainViewModel> mainViewModelProvider;

  public MainActivity_MembersInjector(Provider<MainViewModel> mainViewModelProvider) {
    this.mainViewModelProvider = mainViewModelProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<MainViewModel> mainViewModelProvider) {
    return new MainActivity_MembersInjector(mainViewModelProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectMainViewModel(instance, mainViewModelProvider.get());
  }

  public static void injectMainViewModel(MainActivity instance, MainViewModel mainViewModel) {
    // This is a plain field write with no check, so mainViewModel must be package-visible and
    // stays unset until injectMembers is called on the activity.
    instance.mainViewModel = mainViewModel;
  }
}
