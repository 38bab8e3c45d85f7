/*
 * Converts repository request states into PackageUiModel values, both for the package list and for
 * one package's channels, mapping each emission of the returned Observable. Errors map to Error,
 * and Loading sets only the flag for the list being fetched. Success carries the list, with
 * isPackageData telling package data apart from channel data.
 */
package com.norrenex.atoptv.ui.packages

import com.norrenex.atoptv.data.AtopRepository
import com.norrenex.atoptv.models.PackageChannelData
import com.norrenex.atoptv.models.PackageData
import com.norrenex.atoptv.service.ApiRequestState

import io.reactivex.Observable

import javax.inject.Inject

class PackageViewModel @Inject constructor(
    private val atopRepository: AtopRepository) {

    fun getPackages(): Observable<PackageUiModel> {
        return atopRepository.getPackages()
            .map {
                when (it) {
                    is ApiRequestState.Error<*> -> PackageUiModel.Error
                    is ApiRequestState.Loading -> PackageUiModel.Loading(true, false)
                    is ApiRequestState.Success<*> -> {
                        val packageData = it.response as PackageData
                        // An empty package list becomes Error, so the screen never receives an
                        // empty Success.
                        if(packageData.packages.isEmpty()) PackageUiModel.Error
                        else PackageUiModel.Success(true, packageData.packages)
                    }
                }
            }
    }

    fun getPackageChannels(packageID: String): Observable<PackageUiModel> {

        return atopRepository.getPackageDetail(packageID)
            .map {
                when (it) {
                    is ApiRequestState.Error<*> -> PackageUiModel.Error
                    is ApiRequestState.Loading -> PackageUiModel.Loading(false, true)
                    is ApiRequestState.Success<*> -> {
                        val packageChannelData = it.response as PackageChannelData
                        // The same rule applies to channels: a package with no channels maps to
                        // Error.
                        if(packageChannelData.packageDetail.channels.isEmpty())
                            PackageUiModel.Error
                        else
                            PackageUiModel.Success(false, packageChannelData.packageDetail.channels)
                    }
                }
            }
    }


}
