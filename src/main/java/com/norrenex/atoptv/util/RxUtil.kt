package com.norrenex.atoptv.util

import com.norrenex.atoptv.service.ApiRequestState
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxUtil {

    /**
     * Emits Loading first, then Success with each response or Error with the failure; the work
     * runs on the io scheduler and is observed on the main thread.
     */
    fun <T> apiStateTransformer(): ObservableTransformer<T, ApiRequestState> =
        ObservableTransformer { upstream ->
            upstream.map<ApiRequestState> { ApiRequestState.Success(it) }
                .onErrorReturn { ApiRequestState.Error(it) }
                .startWith(ApiRequestState.Loading)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }

    fun <T> applyIOSchedulers(): ObservableTransformer<T, T> =
        ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }

    fun <T> applyComputationScheduler(): ObservableTransformer<T, T> =
        ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
        }
}
