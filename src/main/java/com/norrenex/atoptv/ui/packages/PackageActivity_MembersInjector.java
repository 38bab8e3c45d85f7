/*
 * Injects a PackageViewModel into a PackageActivity's packageViewModel field. injectMembers gets a
 * view model from the held provider and passes it to the static method, which assigns the field.
 */
package com.norrenex.atoptv.ui.packages;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PackageActivity_MembersInjector implements MembersInjector<PackageActivity> {
  private final Provider<PackageViewModel> packageViewModelProvider;

  public PackageActivity_MembersInjector(Provider<PackageViewModel> packageViewModelProvider) {
    this.packageViewModelProvider = packageViewModelProvider;
  }

  public static MembersInjector<PackageActivity> create(
      Provider<PackageViewModel> packageViewModelProvider) {
    return new PackageActivity_MembersInjector(packageViewModelProvider);
  }

  @Override
  public void injectMembers(PackageActivity instance) {
    // The provider is called once per injection, and the activity keeps whatever that call
    // returns.
    injectPackageViewModel(instance, packageViewModelProvider.get());
  }

  public static void injectPackageViewModel(PackageActivity instance,
      PackageViewModel packageViewModel) {
    // Direct field assignment requires packageViewModel to be visible within this package. It
    // replaces any earlier value.
    instance.packageViewModel = packageViewModel;
  }
}
