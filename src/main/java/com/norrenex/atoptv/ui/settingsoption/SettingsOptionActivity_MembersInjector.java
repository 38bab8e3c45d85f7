package com.norrenex.atoptv.ui.settingsoption;

import com.norrenex.atoptv.ui.base.BaseActivity_MembersInjector;
import com.norrenex.atoptv.ui.base.BaseViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsOptionActivity_MembersInjector implements MembersInjector<SettingsOptionActivity> {
  private final Provider<BaseViewModel> baseViewModelProvider;

  /**
   * Named settingsViewModelProvider, but it supplies a SettingsOptionViewModel for the activity's
   * settingsViewModel field.
   */
  private final Provider<SettingsOptionViewModel> settingsViewModelProvider;

  public SettingsOptionActivity_MembersInjector(Provider<BaseViewModel> baseViewModelProvider,
      Provider<SettingsOptionViewModel> settingsViewModelProvider) {
    this.baseViewModelProvider = baseViewModelProvider;
    this.settingsViewModelProvider = settingsViewModelProvider;
  }

  public static MembersInjector<SettingsOptionActivity> create(
      Provider<BaseViewModel> baseViewModelProvider,
      Provider<SettingsOptionViewModel> settingsViewModelProvider) {
    return new SettingsOptionActivity_MembersInjector(baseViewModelProvider, settingsViewModelProvider);
  }

  @Override
  public void injectMembers(SettingsOptionActivity instance) {
    // The base field is set first, then the subclass field.
    BaseActivity_MembersInjector.injectBaseViewModel(instance, baseViewModelProvider.get());
    injectSettingsViewModel(instance, settingsViewModelProvider.get());
  }

  /**
   * Can be called directly to place a chosen SettingsOptionViewModel without a provider.
   */
  public static void injectSettingsViewModel(SettingsOptionActivity instance,
      SettingsOptionViewModel settingsViewModel) {
    instance.settingsViewModel = settingsViewModel;
  }
}
