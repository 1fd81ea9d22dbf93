/*
 * Each observer keeps only the values set after it registered.
 */
package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Live data for events that happen once (a tap, a request to close): each value reaches the
 * observers present when it is set, once each; an observer added later does not get the values
 * set before it.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    private var version = 0

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // version counts every setValue; this observer records the count at registration.
        val seen = version
        // When a value is already set, LiveData redelivers it to a new observer at once, but then
        // version equals seen, so that value is dropped and only later sets pass through.
        super.observe(owner) { if (version > seen) observer.onChanged(it) }
    }
}
