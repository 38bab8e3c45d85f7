/*
 * Fills the baseViewModel field of a BaseActivity with an instance taken from a BaseViewModel
 * provider. injectMembers does this for a whole activity, and the static injectBaseViewModel is
 * reused by the EPGActivity injector for its inherited field.
 */
package com.norrenex.atoptv.ui.base;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<BaseViewModel> baseViewModelProvider;

  public BaseActivity_MembersInjector(Provider<BaseViewModel> baseViewModelProvider) {
    this.baseViewModelProvider = baseViewModelProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<BaseViewModel> baseViewModelProvider) {
    return new BaseActivity_MembersInjector(baseViewModelProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    injectBaseViewModel(instance, baseViewModelProvider.get());
  }

  public static void injectBaseViewModel(BaseActivity instance, BaseViewModel baseViewModel) {
    instance.baseViewModel = baseViewModel;
  }
}
