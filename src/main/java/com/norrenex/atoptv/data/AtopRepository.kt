/*
 * Wraps the AtopApi endpoints for config, device link, service regions, sign-in, sign-out,
 * sign-up, privacy policy and packages, plus a few SharedPrefHelper reads. getConfig stores its
 * result in Constant.config, and the later calls read their service URLs from it with !!, so a
 * null URL throws NullPointerException. Most calls pass through RxUtil.apiStateTransformer to emit
 * ApiRequestState, while getDeviceLinkStatus and getPrivacyPolicyData only apply
 * applyIOSchedulers. fetchServiceRegionData caches the countries that getServiceRegionData
 * replays.
 */
package com.norrenex.atoptv.data

import com.norrenex.atoptv.app.Constant
import com.norrenex.atoptv.models.Config
import com.norrenex.atoptv.models.ServiceRegionData
import com.norrenex.atoptv.service.ApiRequestState
import com.norrenex.atoptv.service.AtopApi
import com.norrenex.atoptv.util.RxUtil

import io.reactivex.Observable

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AtopRepository @Inject constructor(
    private val api: AtopApi,
    val sharedPrefHelper: SharedPrefHelper
) {
    /**
     * Set only by fetchServiceRegionData, so getServiceRegionData before that fetch has emitted
     * throws UninitializedPropertyAccessException; hasServiceRegionData tells whether it has.
     */
    private lateinit var serviceRegionData: ServiceRegionData.Country

    val hasServiceRegionData get() = ::serviceRegionData.isInitialized

    fun getConfig(): Observable<ApiRequestState> {
        return api.getConfig("Android", Constant.UNIQUE_DEVICE_ID, Constant.VERSION_NAME)
            .flatMap {
                // If the response has no config, !! throws inside flatMap, so the stream errors
                // and Constant.config stays unchanged.
                Constant.config = it.config!!
                Observable.just(it.config)
            }
            .compose(RxUtil.apiStateTransformer())
    }

    fun getDeviceLinkStatus(): Observable<Config> {
        return api.getDeviceLinkStatus(
            Constant.config.service.deviceLinkStatus!!,
            "Android", Constant.UNIQUE_DEVICE_ID, Constant.VERSION_NAME
        )
            .map {
                // Unlike getConfig, this emits the config without storing it in Constant.config.
                it.config
            }
            .compose(RxUtil.applyIOSchedulers())

    }

    fun fetchServiceRegionData(): Observable<ApiRequestState> {
        return api.fetchServiceRegionData(Constant.config.service.serviceRegions!!)
            .flatMap {
                // This assignment happens as a side effect of the emission, and it is what makes
                // hasServiceRegionData true; an error response leaves the field unset.
                serviceRegionData = it.countries
                Observable.just(it)
            }.compose(RxUtil.apiStateTransformer())
    }

    fun login(email: String, password: String): Observable<ApiRequestState> {
        return api.login(Constant.config.service.signin!!, email, password)
            .compose(RxUtil.apiStateTransformer())
    }

    fun logout(): Observable<ApiRequestState> {
        // When config.customer is null, toString on the null id yields the text "null", which is
        // then sent as the customer id.
        return api.logout(Constant.config.service.signout!!, Constant.UNIQUE_DEVICE_ID, (Constant.config.customer?.id).toString())
            .compose(RxUtil.apiStateTransformer())
    }

    fun signUp(params: Map<String, String>): Observable<ApiRequestState> {
        return api.signUp(Constant.config.service.signup!!, params)
            .compose(RxUtil.apiStateTransformer())
    }

    fun resetPreferences() {
        sharedPrefHelper.resetPreferences()
    }

    fun getInactivityTimeoutPref(): Int {
        return sharedPrefHelper.inactivityTimeout
    }

    fun getPrefsWeatherAlertId(): Int {
        return sharedPrefHelper.weatherAlertID
    }

    fun getServiceRegionData(): Observable<ServiceRegionData.Country> {
        // Observable.just reads serviceRegionData at call time, so the uninitialized-property
        // exception is thrown here rather than at subscription.
        return Observable.just(serviceRegionData)
    }

    fun getPrivacyPolicyData(): Observable<String> {
        // With no privacy URL, no request is made and the bundled text is emitted directly.
        return if (Constant.config.service.privacy == null) {
            Observable.just(Constant.privacyPolicy)
        } else {
            api.getPrivacyPolicy(Constant.config.service.privacy!!)
                .map {
                    it.string()
                }.onErrorReturn {
                    // Fall back to the bundled policy text when the request fails
                    Constant.privacyPolicy
                }.compose(RxUtil.applyIOSchedulers())

        }
    }


    fun getPackages(): Observable<ApiRequestState> {
        // Both a missing purchase section and a missing list URL end up as NullPointerException.
        return api.getPackages(Constant.config.service.purchase?.list!!)
            .compose(RxUtil.apiStateTransformer())
    }

    fun getPackageDetail(packageID: String): Observable<ApiRequestState> {
        return api.getPackageDetail(Constant.config.service.purchase?.details!!, packageID)
            .compose(RxUtil.apiStateTransformer())
    }



}
