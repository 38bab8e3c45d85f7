/*
 * States the main screen can show; Failure carries a payload, which MainViewModel always fills
 * with the ErrorState of the step that failed.
 */
package com.norrenex.atoptv.ui.main

sealed class MainUiModel {
    object ForceUpdate : MainUiModel()
    object Success : MainUiModel()
    object InvalidCustomer : MainUiModel()
    object InvalidIsp : MainUiModel()
    object PackageExpired : MainUiModel()
    object Loading : MainUiModel()
    object FetchingChannels : MainUiModel()
    object ChannelFetched : MainUiModel()
    data class Failure<T>(val error: T) : MainUiModel()

    /**
     * Each value names one load step that a caller can rerun.
     */
    enum class ErrorState {
        CONFIG,
        CHANNELS,
        SERVICE_REGION_DATA,
        FREE_CHANNELS
    }
}
