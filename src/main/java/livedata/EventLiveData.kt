package livedata

import androidx.lifecycle.MutableLiveData

/**
 * Live data for one-off results and actions (links, clicks). A value stays until its holder
 * clears it, so an observer added later still gets it.
 */
class EventLiveData<T> : MutableLiveData<T>()
