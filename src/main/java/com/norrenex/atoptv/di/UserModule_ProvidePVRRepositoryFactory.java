/*
 * Builds a PVRRepository from three dependencies: the AtopApi client, the SharedPrefHelper and a
 * Jackson ObjectMapper. Each is pulled from its own provider when get runs, and all three are
 * passed in that order to UserModule.providePVRRepository. A null return from the module method
 * becomes a NullPointerException with a fixed message, so get never returns null.
 */
package com.norrenex.atoptv.di;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrenex.atoptv.data.PVRRepository;
import com.norrenex.atoptv.data.SharedPrefHelper;
import com.norrenex.atoptv.service.AtopApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserModule_ProvidePVRRepositoryFactory implements Factory<PVRRepository> {
  private final UserModule module;

  private final Provider<AtopApi> atopApiProvider;

  private final Provider<SharedPrefHelper> sharedPrefHelperProvider;

  private final Provider<ObjectMapper> objectMapperProvider;

  public UserModule_ProvidePVRRepositoryFactory(UserModule module,
      Provider<AtopApi> atopApiProvider, Provider<SharedPrefHelper> sharedPrefHelperProvider,
      Provider<ObjectMapper> objectMapperProvider) {
    this.module = module;
    this.atopApiProvider = atopApiProvider;
    this.sharedPrefHelperProvider = sharedPrefHelperProvider;
    this.objectMapperProvider = objectMapperProvider;
  }

  @Override
  public PVRRepository get() {
    // All three providers are resolved on every call, left to right in argument order; if any
    // provider throws, the module method is never reached.
    return providePVRRepository(module, atopApiProvider.get(), sharedPrefHelperProvider.get(), objectMapperProvider.get());
  }

  public static UserModule_ProvidePVRRepositoryFactory create(UserModule module,
      Provider<AtopApi> atopApiProvider, Provider<SharedPrefHelper> sharedPrefHelperProvider,
      Provider<ObjectMapper> objectMapperProvider) {
    return new UserModule_ProvidePVRRepositoryFactory(module, atopApiProvider, sharedPrefHelperProvider, objectMapperProvider);
  }

  public static PVRRepository providePVRRepository(UserModule instance, AtopApi atopApi,
      SharedPrefHelper sharedPrefHelper, ObjectMapper objectMapper) {
    return Preconditions.checkNotNull(instance.providePVRRepository(atopApi, sharedPrefHelper, objectMapper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
