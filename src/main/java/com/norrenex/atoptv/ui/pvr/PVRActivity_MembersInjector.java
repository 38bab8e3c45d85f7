/*
 * Fills two fields on a PVRActivity: the base view model, through BaseActivity_MembersInjector,
 * and the PVR view model. injectMembers reads one value from each of its two providers. The static
 * injectPvrViewModel lets callers set only the PVR field.
 */
package com.norrenex.atoptv.ui.pvr;

import com.norrenex.atoptv.ui.base.BaseActivity_MembersInjector;
import com.norrenex.atoptv.ui.base.BaseViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PVRActivity_MembersInjector implements MembersInjector<PVRActivity> {
  private final Provider<BaseViewModel> baseViewModelProvider;

  private final Provider<PVRViewModel> pvrViewModelProvider;

  public PVRActivity_MembersInjector(Provider<BaseViewModel> baseViewModelProvider,
      Provider<PVRViewModel> pvrViewModelProvider) {
    this.baseViewModelProvider = baseViewModelProvider;
    this.pvrViewModelProvider = pvrViewModelProvider;
  }

  public static MembersInjector<PVRActivity> create(Provider<BaseViewModel> baseViewModelProvider,
      Provider<PVRViewModel> pvrViewModelProvider) {
    return new PVRActivity_MembersInjector(baseViewModelProvider, pvrViewModelProvider);
  }

  @Override
  public void injectMembers(PVRActivity instance) {
    // The base field is set first, before the PVR-specific field. Each provider is read exactly
    // once per injection.
    BaseActivity_MembersInjector.injectBaseViewModel(instance, baseViewModelProvider.get());
    injectPvrViewModel(instance, pvrViewModelProvider.get());
  }

  public static void injectPvrViewModel(PVRActivity instance, PVRViewModel pvrViewModel) {
    // Assigns only pvrViewModel. The base view model is untouched unless injectMembers is used.
    instance.pvrViewModel = pvrViewModel;
  }
}
