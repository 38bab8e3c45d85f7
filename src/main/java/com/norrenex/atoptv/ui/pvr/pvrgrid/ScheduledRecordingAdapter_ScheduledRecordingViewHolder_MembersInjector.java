/*
 * Sets the pvrGridViewModel field of a ScheduledRecordingAdapter.ScheduledRecordingViewHolder for
 * Dagger. The public constructor keeps the provider, and create wraps the same constructor. Each
 * injectMembers call takes one value from the provider and writes it through the static setter.
 * That setter can also be used on its own when the view model is already at hand.
 */
package com.norrenex.atoptv.ui.pvr.pvrgrid;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScheduledRecordingAdapter_ScheduledRecordingViewHolder_MembersInjector implements MembersInjector<ScheduledRecordingAdapter.ScheduledRecordingViewHolder> {
  private final Provider<PVRGridViewModel> pvrGridViewModelProvider;

  public ScheduledRecordingAdapter_ScheduledRecordingViewHolder_MembersInjector(
      Provider<PVRGridViewModel> pvrGridViewModelProvider) {
    this.pvrGridViewModelProvider = pvrGridViewModelProvider;
  }

  public static MembersInjector<ScheduledRecordingAdapter.ScheduledRecordingViewHolder> create(
      Provider<PVRGridViewModel> pvrGridViewModelProvider) {
    return new ScheduledRecordingAdapter_ScheduledRecordingViewHolder_MembersInjector(pvrGridViewModelProvider);
  }

  @Override
  public void injectMembers(
      ScheduledRecordingAdapter.ScheduledRecordingViewHolder instance) {
    // One provider lookup happens per holder. Sharing across holders depends on the binding scope.
    injectPvrGridViewModel(instance, pvrGridViewModelProvider.get());
  }

  public static void injectPvrGridViewModel(
      ScheduledRecordingAdapter.ScheduledRecordingViewHolder instance,
      PVRGridViewModel pvrGridViewModel) {
    instance.pvrGridViewModel = pvrGridViewModel;
  }
}
