/*
 * Supplies a PVRGridViewModel by taking a PVRRepository from its provider on each get call,
 * passing it to UserModule.providePVRGridViewModel, and throwing a NullPointerException with a
 * fixed message if the module returns null. The static create and providePVRGridViewModel let
 * callers build the factory, or call the module method directly, without going through get.
 */
package com.norrenex.atoptv.di;

import com.norrenex.atoptv.data.PVRRepository;
import com.norrenex.atoptv.ui.pvr.pvrgrid.PVRGridViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserModule_ProvidePVRGridViewModelFactory implements Factory<PVRGridViewModel> {
  private final UserModule module;

  private final Provider<PVRRepository> pvrRepositoryProvider;

  public UserModule_ProvidePVRGridViewModelFactory(UserModule module,
      Provider<PVRRepository> pvrRepositoryProvider) {
    this.module = module;
    this.pvrRepositoryProvider = pvrRepositoryProvider;
  }

  @Override
  public PVRGridViewModel get() {
    // The repository is fetched at call time, not at construction, so each get uses whatever
    // instance the provider hands out at that moment.
    return providePVRGridViewModel(module, pvrRepositoryProvider.get());
  }

  public static UserModule_ProvidePVRGridViewModelFactory create(UserModule module,
      Provider<PVRRepository> pvrRepositoryProvider) {
    return new UserModule_ProvidePVRGridViewModelFactory(module, pvrRepositoryProvider);
  }

  public static PVRGridViewModel providePVRGridViewModel(UserModule instance,
      PVRRepository pvrRepository) {
    return Preconditions.checkNotNull(instance.providePVRGridViewModel(pvrRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
