/*
 * Builds SettingsViewModel instances for Dagger from an AtopRepository and a SettingsRepository.
 * get takes a value from each stored provider and passes both to newInstance, which calls the
 * constructor. Each get call creates a new view model. Any reuse has to come from the scoping or
 * the code around it.
 */
package com.norrenex.atoptv.ui.settings;

import com.norrenex.atoptv.data.AtopRepository;
import com.norrenex.atoptv.data.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<AtopRepository> atopRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public SettingsViewModel_Factory(Provider<AtopRepository> atopRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.atopRepositoryProvider = atopRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The repositories are fetched in constructor order, atop first and settings second.
    return newInstance(atopRepositoryProvider.get(), settingsRepositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<AtopRepository> atopRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new SettingsViewModel_Factory(atopRepositoryProvider, settingsRepositoryProvider);
  }

  /**
   * Lets callers that already hold both repositories build the view model without any providers.
   */
  public static SettingsViewModel newInstance(AtopRepository atopRepository,
      SettingsRepository settingsRepository) {
    return new SettingsViewModel(atopRepository, settingsRepository);
  }
}
