package app.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Exposes this [MutableLiveData] as a read-only [LiveData]. */
inline fun <T> MutableLiveData<T>.asLiveData(): LiveData<T> = this
