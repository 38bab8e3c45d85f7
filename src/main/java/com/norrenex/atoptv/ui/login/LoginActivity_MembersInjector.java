/*
 * Fills LoginActivity's injected field. injectMembers takes one LoginViewModel from the provider
 * per call and passes it to the static injectViewModel, which does the assignment.
 */
package com.norrenex.atoptv.ui.login;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns viewModel on an existing LoginActivity.
 */
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<LoginViewModel> viewModelProvider;

  public LoginActivity_MembersInjector(Provider<LoginViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<LoginActivity> create(Provider<LoginViewModel> viewModelProvider) {
    return new LoginActivity_MembersInjector(viewModelProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    injectViewModel(instance, viewModelProvider.get());
  }

  public static void injectViewModel(LoginActivity instance, LoginViewModel viewModel) {
    // The field is written directly, so viewModel must be reachable from this package; code
    // reading it before injection runs finds it unset.
    instance.viewModel = viewModel;
  }
}
