package com.tordato.countryradios.screens.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.lifecycle.asLiveData as getReadOnly
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class HomeTabItemViewModel(
    private val tabType: String,
    private val defaultCountryCode: String,
) : ViewModel() {

    companion object {
        @Deprecated("Deprecated")
        val ALL_TYPES = intArrayOf(0, 1)
    }

    private val compositeDisposable = CompositeDisposable()

    private val mutableItems = MutableLiveData<AppAsyncRequest<List<NavigationEntityItem>>>()
    val items = mutableItems.getReadOnly()

    /**
     * Loading starts when the ViewModel is created, so the first observer may already see Loading
     * or a result.
     */
    init {
        loadItems()
    }

    fun loadItems() {
        compositeDisposable += Single
            .defer {
                // The log and the Loading post run inside defer, so they happen on the io thread
                // at each subscription, which is why postValue is used here and not value.
                FirebaseCrashlytics.getInstance().log("HomeTabItemFragment: loading items for $tabType")
                mutableItems.postValue(AppAsyncRequest.Loading)
                loadItemsInternal(tabType = tabType)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    FirebaseCrashlytics.getInstance().log("HomeTabItemFragment: load finished for $tabType with error")
                    mutableItems.value = AppAsyncRequest.Failed(it)
                },
                onSuccess = {
                    FirebaseCrashlytics.getInstance().log("HomeTabItemFragment: load finished for $tabType with count=${it.size}")
                    mutableItems.value = AppAsyncRequest.Success(it)
                },
            )
    }

    /**
     * Disposing stops any load in flight so no result is posted after the ViewModel is cleared.
     */
    override fun onCleared() {
        compositeDisposable.dispose()
    }

    class Factory(
        private val tabType: String,
        private val defaultCountryCode: String,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // The unchecked cast is only correct when this factory is asked for
            // HomeTabItemViewModel.
            return HomeTabItemViewModel(tabType, defaultCountryCode) as T
        }
    }
}
