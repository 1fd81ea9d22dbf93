/*
 * Holds the current Criteo UserData in an AtomicReference, starting from a no-argument UserData,
 * so threads read and swap whole objects.
 */
package context

import com.criteo.publisher.context.UserData

import java.util.concurrent.atomic.AtomicReference

class UserDataHolder {
    private val valueRef = AtomicReference(UserData())

    fun getUserData(): UserData = valueRef.get()

    fun setUserData(userData: UserData) {
        valueRef.set(userData)
    }
}
