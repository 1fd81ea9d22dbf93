/*
 * Callback contract: subscribers receive a Short equalizer value on each change.
 */
package com.garlano.ituner.media.service2.dependencies.equalizer

interface EqualizerPreferencesListener {
    fun subscribe(equalizerChanged: (Short) -> Unit)
    fun unsubscribe()
}
