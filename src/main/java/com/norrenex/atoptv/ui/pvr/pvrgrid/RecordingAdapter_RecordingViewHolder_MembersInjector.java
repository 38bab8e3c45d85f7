/*
 * Sets the pvrGridViewModel field of a RecordingAdapter.RecordingViewHolder for Dagger.
 * injectMembers takes one value from the stored provider each time a holder is injected and passes
 * it to the static setter. That setter can also be called directly with a view model that already
 * exists.
 */
package com.norrenex.atoptv.ui.pvr.pvrgrid;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecordingAdapter_RecordingViewHolder_MembersInjector implements MembersInjector<RecordingAdapter.RecordingViewHolder> {
  private final Provider<PVRGridViewModel> pvrGridViewModelProvider;

  public RecordingAdapter_RecordingViewHolder_MembersInjector(
      Provider<PVRGridViewModel> pvrGridViewModelProvider) {
    this.pvrGridViewModelProvider = pvrGridViewModelProvider;
  }

  public static MembersInjector<RecordingAdapter.RecordingViewHolder> create(
      Provider<PVRGridViewModel> pvrGridViewModelProvider) {
    return new RecordingAdapter_RecordingViewHolder_MembersInjector(pvrGridViewModelProvider);
  }

  @Override
  public void injectMembers(RecordingAdapter.RecordingViewHolder instance) {
    injectPvrGridViewModel(instance, pvrGridViewModelProvider.get());
  }

  public static void injectPvrGridViewModel(RecordingAdapter.RecordingViewHolder instance,
      PVRGridViewModel pvrGridViewModel) {
    // The field is assigned directly, so it must stay non-private in the holder.
    instance.pvrGridViewModel = pvrGridViewModel;
  }
}
