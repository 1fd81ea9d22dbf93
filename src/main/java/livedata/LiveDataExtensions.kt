package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** This live data seen as read-only. */
fun <T> MutableLiveData<T>.readOnly(): LiveData<T> = this
