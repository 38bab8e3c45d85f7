/*
 * Sets the signUpViewModel field of a SignUpActivity for Dagger. injectMembers takes one value
 * from the stored provider and passes it to the static setter. No base activity field is injected
 * here.
 */
package com.norrenex.atoptv.ui.signup;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpActivity_MembersInjector implements MembersInjector<SignUpActivity> {
  private final Provider<SignUpViewModel> signUpViewModelProvider;

  public SignUpActivity_MembersInjector(Provider<SignUpViewModel> signUpViewModelProvider) {
    this.signUpViewModelProvider = signUpViewModelProvider;
  }

  public static MembersInjector<SignUpActivity> create(
      Provider<SignUpViewModel> signUpViewModelProvider) {
    return new SignUpActivity_MembersInjector(signUpViewModelProvider);
  }

  @Override
  public void injectMembers(SignUpActivity instance) {
    injectSignUpViewModel(instance, signUpViewModelProvider.get());
  }

  public static void injectSignUpViewModel(SignUpActivity instance,
      SignUpViewModel signUpViewModel) {
    // Plain field write, so the field must be reachable from this package.
    instance.signUpViewModel = signUpViewModel;
  }
}
