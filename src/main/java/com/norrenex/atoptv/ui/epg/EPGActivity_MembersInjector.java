/*
 * Fills both view-model fields of an EPGActivity. injectMembers first sets the inherited
 * baseViewModel through BaseActivity_MembersInjector, then sets epgViewModel, each value drawn
 * from its own provider.
 */
package com.norrenex.atoptv.ui.epg;

import com.norrenex.atoptv.ui.base.BaseActivity_MembersInjector;
import com.norrenex.atoptv.ui.base.BaseViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EPGActivity_MembersInjector implements MembersInjector<EPGActivity> {
  private final Provider<BaseViewModel> baseViewModelProvider;

  private final Provider<EPGViewModel> epgViewModelProvider;

  public EPGActivity_MembersInjector(Provider<BaseViewModel> baseViewModelProvider,
      Provider<EPGViewModel> epgViewModelProvider) {
    this.baseViewModelProvider = baseViewModelProvider;
    this.epgViewModelProvider = epgViewModelProvider;
  }

  public static MembersInjector<EPGActivity> create(Provider<BaseViewModel> baseViewModelProvider,
      Provider<EPGViewModel> epgViewModelProvider) {
    return new EPGActivity_MembersInjector(baseViewModelProvider, epgViewModelProvider);
  }

  @Override
  public void injectMembers(EPGActivity instance) {
    // The inherited field is set before the subclass field, so if the base provider throws,
    // epgViewModel is left untouched.
    BaseActivity_MembersInjector.injectBaseViewModel(instance, baseViewModelProvider.get());
    injectEpgViewModel(instance, epgViewModelProvider.get());
  }

  public static void injectEpgViewModel(EPGActivity instance, EPGViewModel epgViewModel) {
    // This is a direct field write with no null check, so the field must be reachable from this
    // package and a null from the provider is stored as is.
    instance.epgViewModel = epgViewModel;
  }
}
