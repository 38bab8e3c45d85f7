/*
 * Injects a SettingsOptionActivity with two view models. injectMembers first sets the
 * baseViewModel field declared for the base activity, using BaseActivity_MembersInjector. It then
 * sets this activity's settingsOptionViewModel field. Each value is taken from its own provider on
 * every injection. The static setter lets the activity's own field be set without going through
 * the providers.
 */
package com.norrenex.atoptv.ui.settingsoption;

import com.norrenex.atoptv.ui.base.BaseActivity_MembersInjector;
import com.norrenex.atoptv.ui.base.BaseViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsOptionActivity_MembersInjector implements MembersInjector<SettingsOptionActivity> {
  private final Provider<BaseViewModel> baseViewModelProvider;

  private final Provider<SettingsOptionViewModel> settingsOptionViewModelProvider;

  public SettingsOptionActivity_MembersInjector(Provider<BaseViewModel> baseViewModelProvider,
      Provider<SettingsOptionViewModel> settingsOptionViewModelProvider) {
    this.baseViewModelProvider = baseViewModelProvider;
    this.settingsOptionViewModelProvider = settingsOptionViewModelProvider;
  }

  public static MembersInjector<SettingsOptionActivity> create(
      Provider<BaseViewModel> baseViewModelProvider,
      Provider<SettingsOptionViewModel> settingsOptionViewModelProvider) {
    return new SettingsOptionActivity_MembersInjector(baseViewModelProvider, settingsOptionViewModelProvider);
  }

  @Override
  public void injectMembers(SettingsOptionActivity instance) {
    // The base class field comes first, matching the order of the class hierarchy.
    BaseActivity_MembersInjector.injectBaseViewModel(instance, baseViewModelProvider.get());
    injectSettingsOptionViewModel(instance, settingsOptionViewModelProvider.get());
  }

  public static void injectSettingsOptionViewModel(SettingsOptionActivity instance,
      SettingsOptionViewModel settingsOptionViewModel) {
    // Direct field assignment, so the field cannot be private.
    instance.settingsOptionViewModel = settingsOptionViewModel;
  }
}
