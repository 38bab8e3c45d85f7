/*
 * Builds PackageViewModel objects that depend only on an AtopRepository. The repository comes
 * either from the stored provider on each get() call or, through newInstance, from the caller.
 */
package com.norrenex.atoptv.ui.packages;

import com.norrenex.atoptv.data.AtopRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PackageViewModel_Factory implements Factory<PackageViewModel> {
  private final Provider<AtopRepository> atopRepositoryProvider;

  public PackageViewModel_Factory(Provider<AtopRepository> atopRepositoryProvider) {
    this.atopRepositoryProvider = atopRepositoryProvider;
  }

  @Override
  public PackageViewModel get() {
    // A new view model is constructed per call, using the repository the provider returns at that
    // moment.
    return new PackageViewModel(atopRepositoryProvider.get());
  }

  public static PackageViewModel_Factory create(Provider<AtopRepository> atopRepositoryProvider) {
    return new PackageViewModel_Factory(atopRepositoryProvider);
  }

  public static PackageViewModel newInstance(AtopRepository atopRepository) {
    // Bypasses the provider entirely, so the caller decides which repository instance is used.
    return new PackageViewModel(atopRepository);
  }
}
