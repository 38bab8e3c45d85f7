/*
 * Injects a SettingsActivity with two view models. injectMembers first fills the inherited
 * baseViewModel field through BaseActivity_MembersInjector, then the activity's own
 * settingsViewModel field. Each field comes from its own provider, and each provider is asked once
 * per injection.
 */
package com.norrenex.atoptv.ui.settings;

import com.norrenex.atoptv.ui.base.BaseActivity_MembersInjector;
import com.norrenex.atoptv.ui.base.BaseViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<BaseViewModel> baseViewModelProvider;

  private final Provider<SettingsViewModel> settingsViewModelProvider;

  public SettingsActivity_MembersInjector(Provider<BaseViewModel> baseViewModelProvider,
      Provider<SettingsViewModel> settingsViewModelProvider) {
    this.baseViewModelProvider = baseViewModelProvider;
    this.settingsViewModelProvider = settingsViewModelProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<BaseViewModel> baseViewModelProvider,
      Provider<SettingsViewModel> settingsViewModelProvider) {
    return new SettingsActivity_MembersInjector(baseViewModelProvider, settingsViewModelProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    // The inherited field is set before the subclass field, so both are in place by the time
    // injection returns.
    BaseActivity_MembersInjector.injectBaseViewModel(instance, baseViewModelProvider.get());
    injectSettingsViewModel(instance, settingsViewModelProvider.get());
  }

  public static void injectSettingsViewModel(SettingsActivity instance,
      SettingsViewModel settingsViewModel) {
    // Writes the field directly, so settingsViewModel must be visible to this package.
    instance.settingsViewModel = settingsViewModel;
  }
}
