/*
 * Creates a BaseViewModel through its constructor, passing an AtopRepository drawn from the
 * provider on each get call. newInstance builds one from a repository the caller already has, and
 * create wraps a provider in a new factory.
 */
package com.norrenex.atoptv.ui.base;

import com.norrenex.atoptv.data.AtopRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BaseViewModel_Factory implements Factory<BaseViewModel> {
  private final Provider<AtopRepository> atopRepositoryProvider;

  public BaseViewModel_Factory(Provider<AtopRepository> atopRepositoryProvider) {
    this.atopRepositoryProvider = atopRepositoryProvider;
  }

  @Override
  public BaseViewModel get() {
    return newInstance(atopRepositoryProvider.get());
  }

  public static BaseViewModel_Factory create(Provider<AtopRepository> atopRepositoryProvider) {
    return new BaseViewModel_Factory(atopRepositoryProvider);
  }

  public static BaseViewModel newInstance(AtopRepository atopRepository) {
    return new BaseViewModel(atopRepository);
  }
}
