/*
 * Creates SettingsOptionViewModel instances for Dagger from a single SettingsRepository provider.
 * get asks the provider for a repository and passes it to newInstance, which runs the constructor.
 * Each get call gives a new view model.
 */
package com.norrenex.atoptv.ui.settingsoption;

import com.norrenex.atoptv.data.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsOptionViewModel_Factory implements Factory<SettingsOptionViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public SettingsOptionViewModel_Factory(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public SettingsOptionViewModel get() {
    return newInstance(settingsRepositoryProvider.get());
  }

  public static SettingsOptionViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new SettingsOptionViewModel_Factory(settingsRepositoryProvider);
  }

  /**
   * Builds the view model directly from a repository the caller already has.
   */
  public static SettingsOptionViewModel newInstance(SettingsRepository settingsRepository) {
    return new SettingsOptionViewModel(settingsRepository);
  }
}
